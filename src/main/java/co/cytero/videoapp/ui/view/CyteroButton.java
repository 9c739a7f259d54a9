/*
 * Button that reads an optional lolFontStyle value from its XML attributes, using style 1 when it
 * is absent, and passes it to TypefaceUtil to set the typeface once the base button is built.
 */
package co.cytero.videoapp.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import co.cytero.videoapp.R;
import co.cytero.videoapp.util.TypefaceUtil;

public class CyteroButton extends AppCompatButton {

    public CyteroButton(final Context context) {
        this(context, null);
    }

    public CyteroButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CyteroButton);

        int font = 1;
        if (a.hasValue(R.styleable.CyteroButton_lolFontStyle)) {
            font = a.getInt(R.styleable.CyteroButton_lolFontStyle, 1);
        }

        // The int is already copied out, so the TypedArray can be recycled before the typeface
        // call; it must not be read after this.
        a.recycle();

        TypefaceUtil.getInstance().setJustLolTypeface(context, this, font);
    }
}
