/*
 * Text view that applies a lolFontStyle typeface through TypefaceUtil during construction,
 * defaulting to style 1, and offers clear() to empty its text.
 */
package co.cytero.videoapp.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import co.cytero.videoapp.R;
import co.cytero.videoapp.util.TypefaceUtil;

public class CyteroTextView extends AppCompatTextView {

    public CyteroTextView(final Context context) {
        this(context, null);
    }

    public CyteroTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CyteroTextView);

        // Default style 1 is the same one the other Cytero widgets use, so views without the
        // attribute look alike.
        int font = 1;
        if (a.hasValue(R.styleable.CyteroTextView_lolFontStyle)) {
            font = a.getInt(R.styleable.CyteroTextView_lolFontStyle, 1);
        }

        a.recycle();

        TypefaceUtil.getInstance().setJustLolTypeface(context, this, font);
    }

    /**
     * Just scrub the text, i.e. set it to null.
     */
    public void clear() {
        setText(null);
    }
}
