/*
 * Scrolls a shelf's video list continuously while one of its arrow buttons is held. A press posts
 * a runnable that scrolls by a fixed step and reposts itself every 16 ms, and release or cancel
 * removes it. The sign of the step chooses the direction and which arrow is drawn as pressed.
 */
package co.cytero.videoapp.ui.fragment.discover;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import co.cytero.core.util.DPLog;

public class ScrollChannelTouchListener implements View.OnTouchListener {
    private Handler mHandler = new Handler();
    private final ShelfViewHolder mHolder;
    private final int mScrollStep;
    private final Runnable mScrollRunnable;

    ScrollChannelTouchListener(ShelfViewHolder holder, final int scrollStep) {
        mHolder = holder;
        mScrollStep = scrollStep;
        mScrollRunnable = new Runnable() {
            @Override
            public void run() {
                mHolder.videos.scrollBy(mScrollStep, 0);
                // About one frame at 60 Hz; with a step of 20 that is 20 * 1000 / 16 = 1250 pixels
                // a second.
                mHandler.postDelayed(this, 16);
            }
        };
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent == null) {
            return false;
        }
        ImageView scrollView;
        // A negative step means leftward, so the left arrow gets the pressed state; zero or
        // positive selects the right arrow.
        if (mScrollStep < 0) {
            scrollView = mHolder.leftScroll;
        } else {
            scrollView = mHolder.rightScroll;
        }
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                DPLog.i("DOWN event, start fling");
                scrollView.setPressed(true);
                mHandler.post(mScrollRunnable);
                // Consuming DOWN is what lets this listener receive the following UP or CANCEL.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                DPLog.i("UP event, end fling");
                scrollView.setPressed(false);
                mHandler.removeCallbacks(mScrollRunnable);
                return true;
        }
        // Other actions, such as MOVE, are not consumed and leave any scrolling running.
        return false;
    }
}
