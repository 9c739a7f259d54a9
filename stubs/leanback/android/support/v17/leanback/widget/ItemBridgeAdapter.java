/*
 * Stand-in for leanback-v17's ItemBridgeAdapter (leanback is not served here): shows an
 * ObjectAdapter in a RecyclerView through the presenters its selector gives, and follows the
 * adapter's changes (so a row grows when its adapter grows).
 */
package android.support.v17.leanback.widget;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Shows an ObjectAdapter's items in a RecyclerView and passes the adapter's changes on to it. Each
 * distinct presenter gets its own view type, which is its index in the presenter list. Here the
 * AdapterListener hears only about create, bind and unbind. Leanback's AdapterListener also
 * reports added presenters and views attached to or detached from the window, and leanback applies
 * a focus highlight that this stub does not.
 */
public class ItemBridgeAdapter extends RecyclerView.Adapter<ItemBridgeAdapter.ViewHolder> {

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final Presenter mPresenter;
        final Presenter.ViewHolder mHolder;
        Object mItem;

        ViewHolder(Presenter presenter, Presenter.ViewHolder holder) {
            super(holder.view);
            mPresenter = presenter;
            mHolder = holder;
        }

        public final Presenter getPresenter() {
            return mPresenter;
        }

        public final Presenter.ViewHolder getViewHolder() {
            return mHolder;
        }

        public final Object getItem() {
            return mItem;
        }
    }

    /** Told about every view holder made, bound and unbound. */
    public static class AdapterListener {
        public void onCreate(ViewHolder viewHolder) {
        }

        public void onBind(ViewHolder viewHolder) {
        }

        public void onUnbind(ViewHolder viewHolder) {
        }
    }

    private ObjectAdapter mAdapter;
    private AdapterListener mAdapterListener;
    private RecyclerView mRecyclerView;
    private final ArrayList<Presenter> mPresenters = new ArrayList<>();

    private final ObjectAdapter.DataObserver mDataObserver = new ObjectAdapter.DataObserver() {
        @Override
        public void onChanged() {
            if (!postIfComputingLayout()) {
                notifyDataSetChanged();
            }
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            if (!postIfComputingLayout()) {
                notifyItemRangeChanged(positionStart, itemCount);
            }
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            if (!postIfComputingLayout()) {
                notifyItemRangeInserted(positionStart, itemCount);
            }
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            if (!postIfComputingLayout()) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }
        }
    };

    public ItemBridgeAdapter(ObjectAdapter adapter) {
        setAdapter(adapter);
    }

    public void setAdapter(ObjectAdapter adapter) {
        if (adapter == mAdapter) {
            return;
        }
        if (mAdapter != null) {
            mAdapter.unregisterObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerObserver(mDataObserver);
        }
        notifyDataSetChanged();
    }

    public void setAdapterListener(AdapterListener listener) {
        mAdapterListener = listener;
    }

    /** A change arriving while the list lays itself out is applied right after that. */
    private boolean postIfComputingLayout() {
        if (mRecyclerView != null && mRecyclerView.isComputingLayout()) {
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
            return true;
        }
        return false;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = null;
    }

    @Override
    public int getItemCount() {
        return mAdapter == null ? 0 : mAdapter.size();
    }

    @Override
    public int getItemViewType(int position) {
        Presenter presenter = mAdapter.getPresenter(mAdapter.get(position));
        int type = mPresenters.indexOf(presenter);
        if (type < 0) {
            mPresenters.add(presenter);
            type = mPresenters.size() - 1;
        }
        return type;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Presenter presenter = mPresenters.get(viewType);
        ViewHolder viewHolder = new ViewHolder(presenter, presenter.onCreateViewHolder(parent));
        if (mAdapterListener != null) {
            mAdapterListener.onCreate(viewHolder);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        if (viewHolder.mItem != null) {
            unbind(viewHolder);
        }
        viewHolder.mItem = mAdapter.get(position);
        viewHolder.mPresenter.onBindViewHolder(viewHolder.mHolder, viewHolder.mItem);
        if (mAdapterListener != null) {
            mAdapterListener.onBind(viewHolder);
        }
    }

    @Override
    public void onViewRecycled(ViewHolder viewHolder) {
        if (viewHolder.mItem != null) {
            unbind(viewHolder);
        }
    }

    private void unbind(ViewHolder viewHolder) {
        viewHolder.mPresenter.onUnbindViewHolder(viewHolder.mHolder);
        if (mAdapterListener != null) {
            mAdapterListener.onUnbind(viewHolder);
        }
        viewHolder.mItem = null;
    }
}
