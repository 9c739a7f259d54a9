/*
 * Seek bar subclass whose three constructors only forward to AppCompatSeekBar, adding no
 * behaviour, so it draws and responds exactly like the support-library seek bar.
 */
package co.cytero.videoapp.ui.view;

import android.content.Context;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;

public class CyteroSeekBar extends AppCompatSeekBar {

    public CyteroSeekBar(final Context context) {
        super(context);
    }

    public CyteroSeekBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public CyteroSeekBar(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
