package tv.belsario.ui.views;

import android.content.Context;
import android.util.AttributeSet;

/** The TV-and-phone picture in the styleable first-time help card. */
public class StyleableBelsarioTVBundle extends BelsarioTVBundle {

    /**
     * Adds nothing to BelsarioTVBundle.
     */
    public StyleableBelsarioTVBundle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
