/*
 * Builds a vertical layout in code with a no-TV-found message above a try-again button, and lets
 * the owner attach the button's click handler.
 */
package tv.belsario.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import tv.belsario.R;

/** Shown when no TV can be used: a message and a button to try again. */
public class BelsarioDeviceSelectionErrorView extends LinearLayout {

    /**
     * Kept as a field so setOnButtonClickListener can reach the button after construction.
     */
    private final Button button;

    public BelsarioDeviceSelectionErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TextView message = new TextView(context);
        message.setText(R.string.vzb_no_tv_found);
        message.setTextColor(Color.rgb(0x21, 0x21, 0x21));
        addView(message);
        button = new Button(context);
        button.setText(R.string.vzb_try_again);
        addView(button);
    }

    public void setOnButtonClickListener(OnClickListener listener) {
        // Replaces any listener set before.
        button.setOnClickListener(listener);
    }
}
