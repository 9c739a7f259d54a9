/*
 * Stand-in for leanback-v17's ProgressBarManager (leanback is not served here): a spinner in the
 * middle of a fragment's root view, shown and hidden on request.
 */
package android.support.v17.leanback.app;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public final class ProgressBarManager {

    private ViewGroup mRootView;
    private ProgressBar mProgressBar;
    private boolean mShowing;

    public void setRootView(ViewGroup rootView) {
        mRootView = rootView;
        mProgressBar = null;
        update();
    }

    /**
     * The spinner appears at once. Leanback's manager waits an initial delay before showing it.
     */
    public void show() {
        mShowing = true;
        update();
    }

    public void hide() {
        mShowing = false;
        update();
    }

    private void update() {
        if (mRootView == null) {
            return;
        }
        if (mProgressBar == null) {
            if (!mShowing) {
                return;
            }
            mProgressBar = new ProgressBar(mRootView.getContext());
            mRootView.addView(mProgressBar, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        mProgressBar.setVisibility(mShowing ? View.VISIBLE : View.GONE);
    }
}
