package co.cytero.videoapp.util;

import android.animation.ObjectAnimator;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import co.cytero.videoapp.R;

/**
 * Visibility and alpha helpers. The show, hide and makeInvisible helpers accept a null view.
 */
public class AnimUtil {
    public static void animateAlpha(final View view, final float fromAlpha, final float toAlpha) {
        // Skips the animation when the view is within 0.01 of the target alpha. fromAlpha is still
        // applied when it runs.
        if (Math.abs(view.getAlpha() - toAlpha) < 0.01) {
            // alpha changed already
            return;
        }

        final ObjectAnimator anim = ObjectAnimator.ofFloat(view, "alpha", fromAlpha, toAlpha);
        anim.setDuration(400);

        anim.start();
    }

    /**
     * change visibility of view with fade animation
     *
     * @param view           may be null
     * @param setToVisible
     */
    public static void changeVisibilityWithFade(final View view, final boolean setToVisible) {
        if (setToVisible) {
            showWithFade(view);
        } else {
            hideWithFade(view);
        }
    }

    public static void showWithFade(final View view) {
        show(view, R.anim.fade_in);
    }

    /**
     * Hide view with fade animation
     *
     * @param view
     * @return false if view is already hided, true otherwise
     */
    public static boolean hideWithFade(final View view) {
        return hide(view, R.anim.fade_out);
    }

    public static void show(@Nullable final View view, final int animId) {
        if (view == null || view.getVisibility() == View.VISIBLE) {
            return;
        }

        // setAnimation, unlike startAnimation, starts the animation on the next draw after the
        // view becomes visible.
        final Animation animation = AnimationUtils.loadAnimation(view.getContext(), animId);
        view.setAnimation(animation);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Hide view with animation
     *
     * @param view
     * @return false if view is already hided, true otherwise
     */
    public static boolean hide(@Nullable final View view, final int animId) {
        if (view == null || view.getVisibility() == View.GONE) {
            return false;
        }

        // The animation is started before the view is set to GONE so the fade-out still plays.
        final Animation animation = AnimationUtils.loadAnimation(view.getContext(), animId);
        view.startAnimation(animation);
        view.setVisibility(View.GONE);

        return true;
    }

    /**
     * Make view invisible with animation
     *
     * @param view
     * @return false if view is already invisible, true otherwise
     */
    public static boolean makeInvisible(@Nullable final View view, final int animId) {
        if (view == null) {
            return false;
        }

        final int visibility = view.getVisibility();
        // Both GONE and INVISIBLE count as already hidden, so a GONE view is never made INVISIBLE.
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            return false;
        }

        final Animation animation = AnimationUtils.loadAnimation(view.getContext(), animId);
        view.startAnimation(animation);
        view.setVisibility(View.INVISIBLE);

        return true;
    }
}
