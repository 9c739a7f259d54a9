package tv.belsario.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/** The SDK's image button; its look comes from the style attribute it is built with. */
public class BelsarioImageButton extends ImageButton {

    /**
     * Uses the default button style unless the attributes name another.
     */
    public BelsarioImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * defStyleAttr picks the style attribute that sets the button's look.
     */
    public BelsarioImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
