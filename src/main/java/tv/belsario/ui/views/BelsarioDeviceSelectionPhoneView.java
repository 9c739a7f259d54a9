/*
 * Lays out a phone icon, the this-phone label and a check image in one row. setChecked only swaps
 * the check image, and the row starts unchecked.
 */
package tv.belsario.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import tv.belsario.R;

/** "This phone" as a choice in the device list, with a check mark when chosen. */
public class BelsarioDeviceSelectionPhoneView extends LinearLayout {

    private final ImageView check;

    public BelsarioDeviceSelectionPhoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 40 dp in pixels, used for both icons: at density 2.0 that is 80 px, and the int cast
        // drops any fraction.
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        ImageView icon = new ImageView(context);
        icon.setImageResource(R.drawable.vzb_ic_phone);
        addView(icon, new LayoutParams(size, size));
        TextView name = new TextView(context);
        name.setText(R.string.vzb_this_phone);
        name.setTextColor(Color.rgb(0x21, 0x21, 0x21));
        // Zero width with weight 1 lets the label take the space left between the two fixed-size
        // icons.
        addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        check = new ImageView(context);
        addView(check, new LayoutParams(size, size));
        // Starts with the inactive box so the check image is never blank.
        setChecked(false);
    }

    public void setChecked(boolean checked) {
        check.setImageResource(checked ? R.drawable.vzb_ic_checkbox : R.drawable.vzb_ic_checkbox_inactive);
    }
}
