package co.cytero.videoapp.ui.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Even gaps between the cells of a grid of {@code cols} columns whose cells are
 * {@code itemWidth} x {@code itemHeight}: the gaps are taken from the cell, and the cell keeps
 * its aspect ratio.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private final int mSpacing;
    private final int mCols;
    private final int mItemWidth;
    private final int mItemHeight;

    public SpacesItemDecoration(int spacing, int cols, int itemWidth, int itemHeight) {
        mSpacing = spacing;
        mCols = cols;
        mItemWidth = itemWidth;
        mItemHeight = itemHeight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // An item being removed has no adapter position; it gets no offsets and keeps its size.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // With spacing 12 and 3 columns the (left, right) gaps are (0, 8), (4, 4) and (8, 0). Each
        // cell loses 8, and neighbouring gaps add up to 12.
        int column = position % mCols;
        outRect.left = column * mSpacing / mCols;
        outRect.right = mSpacing - (column + 1) * mSpacing / mCols;
        outRect.bottom = mSpacing;
        // Only the first row gets a top gap and every row gets a bottom gap, so rows are spacing
        // apart.
        if (position < mCols) {
            outRect.top = mSpacing;
        }

        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // A zero item width would divide by zero below, so the size is then left as it is.
        if (lp != null && mItemWidth > 0) {
            int width = mItemWidth - outRect.left - outRect.right;
            lp.width = width;
            // Height keeps the aspect ratio: a 300x200 cell that loses 8 becomes 292x195, since
            // 200*292/300 = 194.67 rounds to 195.
            lp.height = Math.round((float) mItemHeight * width / mItemWidth);
        }
    }
}
