/*
 * Radio button that picks a font style from its lolFontStyle XML attribute, falling back to 1, and
 * hands it to TypefaceUtil, so it matches the other Cytero text widgets.
 */
package co.cytero.videoapp.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

import co.cytero.videoapp.R;
import co.cytero.videoapp.util.TypefaceUtil;

public class CyteroRadioButton extends AppCompatRadioButton {

    public CyteroRadioButton(final Context context) {
        this(context, null);
    }

    public CyteroRadioButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CyteroRadioButton);

        // Starts at 1 so both a missing attribute and the code-only constructor, which passes null
        // attributes, end up with the same style.
        int font = 1;
        if (a.hasValue(R.styleable.CyteroRadioButton_lolFontStyle)) {
            font = a.getInt(R.styleable.CyteroRadioButton_lolFontStyle, 1);
        }

        a.recycle();

        TypefaceUtil.getInstance().setJustLolTypeface(context, this, font);
    }
}
