/*
 * Shows a spinner and a scanning label while a scan runs. After the timeout it hides itself and
 * runs the runnable set through setTimeoutOnFinishedRunnable. showScanning and stopScanning both
 * cancel the pending timeout first, so at most one timeout is queued.
 */
package tv.belsario.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import tv.belsario.R;

/** "Looking for TVs": shown while scanning, for a while; then the timeout runnable runs. */
public class BelsarioDeviceListScanningView extends LinearLayout {

    private Runnable onFinished;
    /**
     * Posted through this view's postDelayed, so it runs on the UI thread.
     */
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
            if (onFinished != null) {
                onFinished.run();
            }
        }
    };

    public BelsarioDeviceListScanningView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        TextView text = new TextView(context);
        text.setText(R.string.vzb_scanning_for_tvs);
        text.setTextColor(Color.rgb(0x21, 0x21, 0x21));
        addView(text);
    }

    public void setTimeoutOnFinishedRunnable(Runnable runnable) {
        onFinished = runnable;
    }

    public void showScanning(long seconds) {
        // Cancelling first restarts the timer: calling showScanning again extends the wait instead
        // of queuing a second timeout.
        removeCallbacks(timeout);
        setVisibility(VISIBLE);
        // Seconds become milliseconds: 5 gives 5000 ms.
        postDelayed(timeout, seconds * 1000);
    }

    public void stopScanning() {
        removeCallbacks(timeout);
        // Hides the view without running the finished runnable, which only the timeout calls.
        setVisibility(GONE);
    }
}
