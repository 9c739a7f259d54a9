/*
 * Keeps the typed digits in a StringBuilder and mirrors them into a row of TextView boxes, one per
 * digit. The boxes are rebuilt whenever the length changes. appendDigit, deleteLastDigit and
 * clearPin each change the buffer and then refresh the boxes. appendDigit calls the listener once
 * the buffer reaches the set length.
 */
package tv.belsario.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The PIN being typed: one box per digit. When the last box is filled the listener gets the PIN.
 */
public class BelsarioPinEntryContainer extends LinearLayout {

    public interface OnEntryCompletedListener {
        void onEntryCompleted(String pin);
    }

    private final StringBuilder pin = new StringBuilder();
    /**
     * Default of 4 digits, which the constructor uses to build the first set of boxes.
     */
    private int pinLength = 4;
    private OnEntryCompletedListener listener;

    public BelsarioPinEntryContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setPinLength(pinLength);
    }

    public void setOnEntryCompletedListener(OnEntryCompletedListener listener) {
        this.listener = listener;
    }

    /** Sets the number of digits; the PIN typed so far is cleared. */
    public void setPinLength(int length) {
        pinLength = length;
        pin.setLength(0);
        // Old boxes are removed so the number of children always equals the new length.
        removeAllViews();
        for (int i = 0; i < length; i++) {
            TextView box = new TextView(getContext());
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            box.setTextColor(Color.BLACK);
            box.setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));
            box.setGravity(Gravity.CENTER);
            LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
            // These margins are in pixels, not dp.
            params.setMargins(4, 4, 4, 4);
            addView(box, params);
        }
        refresh();
    }

    public void appendDigit(int digit) {
        // Digits past the set length are ignored, so the listener fires once per full entry until
        // a digit is deleted or the PIN is cleared.
        if (pin.length() >= pinLength) {
            return;
        }
        // The int is appended as its decimal text, so 7 becomes the character '7'.
        pin.append(digit);
        refresh();
        if (pin.length() == pinLength && listener != null) {
            listener.onEntryCompleted(pin.toString());
        }
    }

    public void deleteLastDigit() {
        if (pin.length() > 0) {
            pin.setLength(pin.length() - 1);
            refresh();
        }
    }

    public void clearPin() {
        pin.setLength(0);
        refresh();
    }

    public String getPinCode() {
        return pin.toString();
    }

    private void refresh() {
        // Boxes past the typed length are blanked: with "12" typed and four boxes, the first two
        // show 1 and 2 and the other two are empty.
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setText(i < pin.length() ? String.valueOf(pin.charAt(i)) : "");
        }
    }
}
