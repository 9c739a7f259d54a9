/*
 * Stand-in for leanback-v17's Action (leanback is not served here): an id, labels and an icon,
 * shown as a button of the playback controls.
 */
package android.support.v17.leanback.widget;

import android.graphics.drawable.Drawable;

public class Action {

    private final long mId;
    private CharSequence mLabel1;
    private Drawable mIcon;

    public Action(long id) {
        this(id, "");
    }

    public Action(long id, CharSequence label) {
        mId = id;
        mLabel1 = label;
    }

    public final long getId() {
        return mId;
    }

    public final void setLabel1(CharSequence label) {
        mLabel1 = label;
    }

    public final CharSequence getLabel1() {
        return mLabel1;
    }

    public final void setIcon(Drawable icon) {
        mIcon = icon;
    }

    public final Drawable getIcon() {
        return mIcon;
    }

    @Override
    public String toString() {
        return mLabel1 == null ? "Action " + mId : mLabel1.toString();
    }
}
