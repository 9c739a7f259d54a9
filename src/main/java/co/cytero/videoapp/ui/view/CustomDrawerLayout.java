/*
 * Keeps touches that land inside an open drawer away from the drawer layout's own interception, so
 * the drawer's content receives them. The drawer to test comes from the setter; until it is set,
 * every event takes the default path.
 */
package co.cytero.videoapp.ui.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CustomDrawerLayout extends DrawerLayout {
    private View currentDrawerView;

    public CustomDrawerLayout(@NonNull Context context) {
        super(context);
    }

    public CustomDrawerLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomDrawerLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returns false only when a drawer is set and open and the touch's screen x is left of the
        // drawer's width; with width 810, a raw x of 300 keeps the event. Raw x is compared to the
        // width, so the drawer is treated as starting at the screen's left edge.
        if (currentDrawerView == null || !isDrawerOpen(currentDrawerView) ||
                ev.getRawX() >= currentDrawerView.getWidth()) {
            return super.onInterceptTouchEvent(ev);
        } else {
            return false;
        }
    }

    public void setCurrentDrawerView(final View drawerView) {
        this.currentDrawerView = drawerView;
    }
}
