/*
 * Stand-in for leanback-v17's RowsSupportFragment (leanback is not served here), written from the
 * TV app's callers: a vertical list of the adapter's rows, each shown by the RowPresenter its
 * presenter selector gives (ListRows as horizontal rows of cards). The list follows the adapter's
 * changes; the item click and selection listeners are handed to every row, and the row taking the
 * focus is selected. As a browse page it has a MainFragmentAdapter whose setExpand comes here.
 */
package android.support.v17.leanback.app;

import android.os.Bundle;
import android.support.v17.leanback.widget.BaseOnItemViewClickedListener;
import android.support.v17.leanback.widget.BaseOnItemViewSelectedListener;
import android.support.v17.leanback.widget.ItemBridgeAdapter;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.support.v17.leanback.widget.RowPresenter;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class RowsSupportFragment extends Fragment
        implements BrowseSupportFragment.MainFragmentAdapterProvider {

    private ObjectAdapter mAdapter;
    private RecyclerView mVerticalGridView;
    private ItemBridgeAdapter mBridgeAdapter;
    private ItemBridgeAdapter.ViewHolder mSelectedViewHolder;
    private BaseOnItemViewClickedListener mOnItemViewClickedListener;
    private BaseOnItemViewSelectedListener mOnItemViewSelectedListener;

    private final BrowseSupportFragment.MainFragmentAdapter<RowsSupportFragment> mMainFragmentAdapter =
            new BrowseSupportFragment.MainFragmentAdapter<RowsSupportFragment>(this) {
                @Override
                public void setExpand(boolean expand) {
                    getFragment().setExpand(expand);
                }
            };

    @Override
    public BrowseSupportFragment.MainFragmentAdapter getMainFragmentAdapter() {
        return mMainFragmentAdapter;
    }

    public void setAdapter(ObjectAdapter adapter) {
        mAdapter = adapter;
        mSelectedViewHolder = null;
        if (mBridgeAdapter != null) {
            mBridgeAdapter.setAdapter(adapter);
        }
    }

    public final ObjectAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Setting this once the view exists updates the rows shown, unlike leanback, which throws
     * IllegalStateException then.
     */
    public void setOnItemViewClickedListener(BaseOnItemViewClickedListener listener) {
        mOnItemViewClickedListener = listener;
        updateRowListeners();
    }

    public BaseOnItemViewClickedListener getOnItemViewClickedListener() {
        return mOnItemViewClickedListener;
    }

    public void setOnItemViewSelectedListener(BaseOnItemViewSelectedListener listener) {
        mOnItemViewSelectedListener = listener;
        updateRowListeners();
    }

    /**
     * A browse screen expands the page it shows. The rows here are always drawn in full, so this
     * is only a hook for subclasses.
     */
    public void setExpand(boolean expand) {
    }

    /** Called when a transition of the hosting screen has ended; nothing to do here. */
    public void onTransitionEnd() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A plain RecyclerView with a LinearLayoutManager stands where leanback uses its
        // VerticalGridView, so rows get no focus alignment.
        mVerticalGridView = new RecyclerView(inflater.getContext()) {
            @Override
            public void requestChildFocus(View child, View focused) {
                super.requestChildFocus(child, focused);
                onRowFocused(child);
            }
        };
        mVerticalGridView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        mVerticalGridView.setItemAnimator(null);
        mVerticalGridView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mBridgeAdapter = new ItemBridgeAdapter(mAdapter);
        mBridgeAdapter.setAdapterListener(new ItemBridgeAdapter.AdapterListener() {
            @Override
            public void onCreate(ItemBridgeAdapter.ViewHolder viewHolder) {
                setRowListeners(viewHolder);
            }

            @Override
            public void onBind(ItemBridgeAdapter.ViewHolder viewHolder) {
                setRowListeners(viewHolder);
            }

            @Override
            public void onUnbind(ItemBridgeAdapter.ViewHolder viewHolder) {
                if (viewHolder == mSelectedViewHolder) {
                    mSelectedViewHolder = null;
                }
            }
        });
        mVerticalGridView.setAdapter(mBridgeAdapter);
        return mVerticalGridView;
    }

    @Override
    public void onDestroyView() {
        mVerticalGridView.setAdapter(null);
        mBridgeAdapter.setAdapter(null);
        mBridgeAdapter = null;
        mVerticalGridView = null;
        mSelectedViewHolder = null;
        super.onDestroyView();
    }

    private void setRowListeners(ItemBridgeAdapter.ViewHolder viewHolder) {
        if (viewHolder.getPresenter() instanceof RowPresenter) {
            RowPresenter.ViewHolder rowViewHolder =
                    ((RowPresenter) viewHolder.getPresenter()).getRowViewHolder(viewHolder.getViewHolder());
            rowViewHolder.setOnItemViewClickedListener(mOnItemViewClickedListener);
            rowViewHolder.setOnItemViewSelectedListener(mOnItemViewSelectedListener);
        }
    }

    private void updateRowListeners() {
        if (mVerticalGridView == null) {
            return;
        }
        for (int i = 0; i < mVerticalGridView.getChildCount(); i++) {
            setRowListeners((ItemBridgeAdapter.ViewHolder)
                    mVerticalGridView.getChildViewHolder(mVerticalGridView.getChildAt(i)));
        }
    }

    /** The row holding the focus becomes the selected row. */
    private void onRowFocused(View rowView) {
        ItemBridgeAdapter.ViewHolder viewHolder =
                (ItemBridgeAdapter.ViewHolder) mVerticalGridView.getChildViewHolder(rowView);
        if (viewHolder == mSelectedViewHolder) {
            return;
        }
        if (mSelectedViewHolder != null && mSelectedViewHolder.getPresenter() instanceof RowPresenter) {
            ((RowPresenter) mSelectedViewHolder.getPresenter())
                    .setRowViewSelected(mSelectedViewHolder.getViewHolder(), false);
        }
        mSelectedViewHolder = viewHolder;
        if (viewHolder.getPresenter() instanceof RowPresenter) {
            ((RowPresenter) viewHolder.getPresenter()).setRowViewSelected(viewHolder.getViewHolder(), true);
        }
    }
}
