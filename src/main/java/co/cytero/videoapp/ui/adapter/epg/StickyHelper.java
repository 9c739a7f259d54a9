/*
 * Keeps a copy of the nearest sticky-type row pinned above a RecyclerView. The constructor creates
 * an extra holder of the sticky view type through the adapter and adds its view to the
 * RecyclerView's parent. It also installs a scroll listener that rebinds the pinned view to the
 * closest sticky row at or above the first visible position, and pushes it up as the next sticky
 * row arrives. refreshStickyHeader sets its visibility and binding after data changes.
 */
package co.cytero.videoapp.ui.adapter.epg;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class StickyHelper {

    private final RecyclerView.Adapter adapter;
    private final LinearLayoutManager linearLayoutManager;
    private final RecyclerView.ViewHolder viewHolder;
    private final int mStickyViewType;

    public static StickyHelper init(RecyclerView rv, int stickyViewType) {
        return new StickyHelper(rv, stickyViewType);
    }

    /**
     * The RecyclerView must already have a LinearLayoutManager and an adapter, and its parent must
     * be a ViewGroup, or the casts and calls here fail.
     */
    private StickyHelper(RecyclerView rv, final int stickyViewType) {
        mStickyViewType = stickyViewType;

        linearLayoutManager = (LinearLayoutManager) rv.getLayoutManager();
        adapter = rv.getAdapter();

        ViewGroup parent = (ViewGroup) rv.getParent();
        //Create view holder of type sticky view type
        viewHolder = adapter.onCreateViewHolder(parent, stickyViewType);
        //Add it on top of recyler view
        parent.addView(viewHolder.itemView);

        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                int completelyVisibleItem = linearLayoutManager.findFirstCompletelyVisibleItemPosition();

                if (firstVisibleItem == RecyclerView.NO_POSITION) return;
                if (completelyVisibleItem == RecyclerView.NO_POSITION) return;

                int firstVisibleItemViewType = adapter.getItemViewType(firstVisibleItem);
                int completelyVisibleItemViewType = adapter.getItemViewType(completelyVisibleItem);
                boolean isCompletelyVisibleItemTypeSticky = completelyVisibleItemViewType == stickyViewType;

                int firstCompletelyVisibleItem = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0));

                // When a sticky row is the first fully visible one but not the first visible, the
                // pinned view moves up by any overlap. Example: a header height of 50 and that
                // row's top at 30 give offit -20, so the view shifts up 20 pixels. A top of 80
                // gives 30, which is clamped to 0.
                if (firstVisibleItem != completelyVisibleItem && isCompletelyVisibleItemTypeSticky) {
                    // Converts the adapter position to a child index by subtracting the adapter
                    // position of the first child.
                    View topView = recyclerView.getChildAt(completelyVisibleItem - firstCompletelyVisibleItem);
                    int offit = topView.getTop() - viewHolder.itemView.getHeight();
                    if (offit > 0) offit = 0;
                    viewHolder.itemView.setTranslationY(offit);
                } else {
                    viewHolder.itemView.setTranslationY(0);
                }
                bindStickyHeader();
            }
        });

        refreshStickyHeader();
    }

    private int getHeaderPosition() {
        int headerPosition = linearLayoutManager.findFirstVisibleItemPosition();
        while (headerPosition >= 0) {
            if (adapter.getItemViewType(headerPosition) == mStickyViewType) return headerPosition;
            headerPosition--;
        }
        return RecyclerView.NO_POSITION;
    }

    private void bindStickyHeader() {
        int headerPosition = getHeaderPosition();
        if (headerPosition == RecyclerView.NO_POSITION) return;
        adapter.onBindViewHolder(viewHolder, headerPosition);
    }

    /**
     * The pinned view is shown only when the adapter has items and either row 0 or the found
     * header row is of the sticky type.
     */
    public void refreshStickyHeader() {
        viewHolder.itemView.setVisibility(
                (adapter.getItemCount() > 0) && (adapter.getItemViewType(0) == mStickyViewType
                        || (getHeaderPosition() != RecyclerView.NO_POSITION
                        && adapter.getItemViewType(getHeaderPosition()) == mStickyViewType))
                        ? View.VISIBLE
                        : View.GONE);
        if (adapter.getItemCount() > 0)
            bindStickyHeader();
    }
}
