/*
 * Adds vertical space around RecyclerView items. Subclasses choose whether the first row gets top
 * space and which items get bottom space. They also choose whether the last item gets bottom
 * space, and how many columns make up the first row.
 */
package co.cytero.videoapp.ui.fragment.epg;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int mVerticalSpaceHeight;

    public VerticalSpaceItemDecoration(int mVerticalSpaceHeight) {
        this.mVerticalSpaceHeight = mVerticalSpaceHeight;

    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = parent.getAdapter().getItemCount();

        if (isNeedFirstDivider() && position < getColumnsCount())
            outRect.top = mVerticalSpaceHeight;

        // The pre-decrement turns count into the last index. Every item but the last gets bottom
        // space when isNeedOther allows it, and the last item gets bottom space only if
        // isNeedLastDivider.
        if (position != --count
                && isNeedOther(position)) {
            outRect.bottom = mVerticalSpaceHeight;
        } else if (position == count
                && isNeedLastDivider()) {
            outRect.bottom = mVerticalSpaceHeight;
        }
    }

    /**
     * Per-position hook; by default it defers to the position-free isNeedOther, which returns
     * true.
     */
    protected boolean isNeedOther(int position) {
        return isNeedOther();
    }

    protected int getColumnsCount() {
        return 1;
    }

    protected boolean isNeedFirstDivider() {
        return false;
    }

    protected boolean isNeedLastDivider() {
        return false;
    }

    protected boolean isNeedOther() {
        return true;
    }
}
