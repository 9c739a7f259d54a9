/*
 * Scroller that replaces any requested scroll duration with one fixed at construction. A static
 * helper installs it into a ViewPager by reflection so page changes animate for that constant
 * length.
 */
package co.cytero.videoapp.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class FixedSpeedScroller extends Scroller {

    private int mDuration = 300;

    public FixedSpeedScroller(Context context, int duration) {
        super(context);
        this.mDuration = duration;
    }

    public FixedSpeedScroller(Context context, Interpolator interpolator, int duration) {
        super(context, interpolator);
        this.mDuration = duration;
    }

    public FixedSpeedScroller(Context context, Interpolator interpolator, boolean flywheel, int duration) {
        super(context, interpolator, flywheel);
        this.mDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // Ignore received duration, use fixed one instead
        super.startScroll(startX, startY, dx, dy, mDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        // The four-argument form would otherwise use the default duration, so it is routed to the
        // fixed one as well.
        super.startScroll(startX, startY, dx, dy, mDuration);
    }

    public static void setupViewPager(ViewPager viewPager, int duration) {
        try {
            // Reaches ViewPager's private scroller field by name; if the field is absent or cannot
            // be set, the exceptions are swallowed and the pager keeps its own scroller.
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            // A new instance per call, built from the pager's context with the default
            // interpolator.
            FixedSpeedScroller mScroller = new FixedSpeedScroller(viewPager.getContext(), duration);
            scroller.set(viewPager, mScroller);
        } catch (NoSuchFieldException e) {

        } catch (IllegalArgumentException e) {

        } catch (IllegalAccessException e) {

        }
    }
}
