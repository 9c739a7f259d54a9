/*
 * Stand-in for leanback-v17's ListRowPresenter (leanback is not served here), written from the TV
 * app's callers: shows a ListRow's items in a horizontal RecyclerView through the item presenters,
 * grows when the row's adapter grows, and reports item clicks and focus (selection) to the row
 * view holder's listeners with the item and the row.
 */
package android.support.v17.leanback.widget;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays a ListRow's items out in a horizontal list whose bridge adapter follows the row's
 * ObjectAdapter. Each bound item view is wired to report clicks, and gains of focus, to the row
 * view holder's listeners along with the item and the row. In this stub a plain RecyclerView with
 * a linear layout manager takes the place of leanback's HorizontalGridView, with no focus zoom and
 * no shadows.
 */
public class ListRowPresenter extends RowPresenter {

    public static class ViewHolder extends RowPresenter.ViewHolder {
        final RecyclerView mGridView;
        final ItemBridgeAdapter mItemBridgeAdapter;

        public ViewHolder(View rootView, RecyclerView gridView, ItemBridgeAdapter bridgeAdapter) {
            super(rootView);
            mGridView = gridView;
            mItemBridgeAdapter = bridgeAdapter;
        }
    }

    @Override
    protected RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
        RecyclerView gridView = new RecyclerView(parent.getContext());
        gridView.setLayoutManager(new LinearLayoutManager(parent.getContext(),
                LinearLayoutManager.HORIZONTAL, false));
        gridView.setItemAnimator(null);
        gridView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ItemBridgeAdapter bridgeAdapter = new ItemBridgeAdapter(null);
        gridView.setAdapter(bridgeAdapter);
        final ViewHolder rowViewHolder = new ViewHolder(gridView, gridView, bridgeAdapter);
        bridgeAdapter.setAdapterListener(new ItemBridgeAdapter.AdapterListener() {
            @Override
            public void onBind(final ItemBridgeAdapter.ViewHolder itemViewHolder) {
                View itemView = itemViewHolder.getViewHolder().view;
                itemView.setFocusable(true);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void onClick(View v) {
                        if (rowViewHolder.getOnItemViewClickedListener() != null) {
                            rowViewHolder.getOnItemViewClickedListener().onItemClicked(
                                    itemViewHolder.getViewHolder(), itemViewHolder.getItem(),
                                    rowViewHolder, rowViewHolder.getRowObject());
                        }
                    }
                });
                itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus && rowViewHolder.getOnItemViewSelectedListener() != null) {
                            rowViewHolder.getOnItemViewSelectedListener().onItemSelected(
                                    itemViewHolder.getViewHolder(), itemViewHolder.getItem(),
                                    rowViewHolder, rowViewHolder.getRowObject());
                        }
                    }
                });
            }

            @Override
            public void onUnbind(ItemBridgeAdapter.ViewHolder itemViewHolder) {
                View itemView = itemViewHolder.getViewHolder().view;
                itemView.setOnClickListener(null);
                itemView.setOnFocusChangeListener(null);
            }
        });
        return rowViewHolder;
    }

    @Override
    protected void onBindRowViewHolder(RowPresenter.ViewHolder holder, Object item) {
        super.onBindRowViewHolder(holder, item);
        ((ViewHolder) holder).mItemBridgeAdapter.setAdapter(((ListRow) item).getAdapter());
    }

    @Override
    protected void onUnbindRowViewHolder(RowPresenter.ViewHolder holder) {
        ((ViewHolder) holder).mItemBridgeAdapter.setAdapter(null);
        super.onUnbindRowViewHolder(holder);
    }

    /** The focused item reports the selection itself. */
    @Override
    protected void onRowViewSelected(RowPresenter.ViewHolder vh, boolean selected) {
    }
}
