/*
 * Subclasses SeekBar with just the two constructors, one for views built in code and one for views
 * inflated from a layout.
 */
package tv.belsario.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/** The SDK's seek bar (the volume slider). */
public class BelsarioSeekBar extends SeekBar {

    public BelsarioSeekBar(Context context) {
        super(context);
    }

    public BelsarioSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
