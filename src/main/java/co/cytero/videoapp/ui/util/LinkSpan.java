/*
 * Clickable text span drawn in a fixed color with no underline and no background highlight;
 * subclasses supply the click action.
 */
package co.cytero.videoapp.ui.util;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

public abstract class LinkSpan extends ClickableSpan {

    private final int mLinkTextColor;

    public LinkSpan(int linkTextColor) {
        mLinkTextColor = linkTextColor;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(mLinkTextColor);
        ds.bgColor = 0;
        ds.setUnderlineText(false);
    }
}
