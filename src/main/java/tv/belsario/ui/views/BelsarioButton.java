package tv.belsario.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import tv.belsario.ui.backgrounds.BackgroundDrawables;

/** The SDK's button: its background follows the VZBButton / VZBBackgroundStateStyle attributes. */
public class BelsarioButton extends Button {

    public BelsarioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs after super, so its background replaces the one the Button style set.
        BackgroundDrawables.applyBackground(this, attrs, 0, 0);
    }
}
