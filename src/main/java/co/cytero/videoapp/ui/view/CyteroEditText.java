/*
 * EditText whose typeface is chosen at construction from an optional lolFontStyle attribute and
 * applied through TypefaceUtil.
 */
package co.cytero.videoapp.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;

import co.cytero.videoapp.R;
import co.cytero.videoapp.util.TypefaceUtil;

public class CyteroEditText extends EditText {
    public CyteroEditText(final Context context) {
        // With null attributes, obtainStyledAttributes finds no lolFontStyle value, so a field
        // created in code always gets style 1.
        this(context, null);
    }

    public CyteroEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CyteroEditText);

        // Style 1 is used when the attribute is absent; same handling as CyteroButton.
        int font = 1;
        if (a.hasValue(R.styleable.CyteroEditText_lolFontStyle)) {
            font = a.getInt(R.styleable.CyteroEditText_lolFontStyle, 1);
        }

        a.recycle();

        // Runs after super and after recycle, so the typeface set here is applied after the base
        // class has finished its own attribute handling.
        TypefaceUtil.getInstance().setJustLolTypeface(context, this, font);
    }
}
