/*
 * Rejects whitespace-only input when the field is empty or its current text ends with a space or
 * newline, so typing at the end can neither start with nor repeat whitespace.
 */
package co.cytero.videoapp.ui.util;

import android.text.InputFilter;
import android.text.Spanned;

public class TrimInputFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if ((dest.length() == 0 || dest.toString().endsWith(" ") || dest.toString().endsWith("\n"))
            && source.toString().trim().length() == 0) {
            // whitespace at the start or after whitespace is dropped
            return "";
        } else {
            return source;
        }
    }

}
