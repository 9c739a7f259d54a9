package tv.belsario.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The SDK's text view, themed through the SDK's styles. */
public class BelsarioTextView extends TextView {

    /**
     * Both constructors pass straight through to TextView.
     */
    public BelsarioTextView(Context context) {
        super(context);
    }

    public BelsarioTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
