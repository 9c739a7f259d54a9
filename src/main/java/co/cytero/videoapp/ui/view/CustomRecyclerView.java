/*
 * Recycler view that clears its custom layout manager's scroll-rule override at the start of each
 * touch interception, then intercepts as usual.
 */
package co.cytero.videoapp.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomRecyclerView extends RecyclerView {
    public CustomRecyclerView(Context context) {
        super(context);
    }

    public CustomRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // A true override set by callers lasts only until the next touch event reaches this
        // method; other layout managers are left untouched.
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager != null && layoutManager instanceof CustomLayoutManager) {
            ((CustomLayoutManager) layoutManager).setIgnoreScrollRules(false);
        }
        return super.onInterceptTouchEvent(e);
    }
}
