package tv.belsario.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;

/**
 * A TV set with a phone beside it (first-time help, device selection): dim until activated.
 */
public class BelsarioTVBundle extends TelevisionView {

    private final ImageView phone;

    public BelsarioTVBundle(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 40 dp in pixels, e.g. 120 px at density 3.
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        phone = new ImageView(context);
        addView(phone, new LayoutParams(size, size, Gravity.END | Gravity.BOTTOM));
        // Half-transparent until activate() is called.
        setAlpha(0.5f);
    }

    /** Shows the drawable the theme attribute names (e.g. the app's icon) on the phone. */
    public void setPhoneIcon(int themeAttr) {
        TypedValue value = new TypedValue();
        if (getContext().getTheme().resolveAttribute(themeAttr, value, true) && value.resourceId != 0) {
            phone.setImageResource(value.resourceId);
        }
    }

    public void activate() {
        setAlpha(1f);
    }
}
