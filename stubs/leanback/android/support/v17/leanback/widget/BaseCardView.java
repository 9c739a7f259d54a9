/*
 * Stand-in for leanback-v17's BaseCardView (leanback is not served here): a focusable, clickable
 * card frame.
 */
package android.support.v17.leanback.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BaseCardView extends FrameLayout {

    public BaseCardView(Context context) {
        this(context, null);
    }

    public BaseCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setClickable(true);
    }
}
