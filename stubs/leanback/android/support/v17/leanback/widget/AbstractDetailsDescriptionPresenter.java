/*
 * Stand-in for leanback-v17's AbstractDetailsDescriptionPresenter (leanback is not served here):
 * a title, subtitle and body text that the subclass fills in onBindDescription; empty ones are
 * hidden.
 */
package android.support.v17.leanback.widget;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Lays out a title, subtitle and body that the subclass fills in, then hides each empty one after
 * binding. This stub builds a plain vertical column in code and sizes only the title, at 22sp;
 * leanback inflates a styled description layout instead.
 */
public abstract class AbstractDetailsDescriptionPresenter extends Presenter {

    public static class ViewHolder extends Presenter.ViewHolder {
        final TextView mTitle;
        final TextView mSubtitle;
        final TextView mBody;

        public ViewHolder(View view, TextView title, TextView subtitle, TextView body) {
            super(view);
            mTitle = title;
            mSubtitle = subtitle;
            mBody = body;
        }

        public TextView getTitle() {
            return mTitle;
        }

        public TextView getSubtitle() {
            return mSubtitle;
        }

        public TextView getBody() {
            return mBody;
        }
    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent) {
        LinearLayout column = new LinearLayout(parent.getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(parent.getContext());
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        TextView subtitle = new TextView(parent.getContext());
        TextView body = new TextView(parent.getContext());
        column.addView(title);
        column.addView(subtitle);
        column.addView(body);
        return new ViewHolder(column, title, subtitle, body);
    }

    @Override
    public final void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        ViewHolder vh = (ViewHolder) viewHolder;
        onBindDescription(vh, item);
        for (TextView text : new TextView[] {vh.mTitle, vh.mSubtitle, vh.mBody}) {
            text.setVisibility(TextUtils.isEmpty(text.getText()) ? View.GONE : View.VISIBLE);
        }
    }

    protected abstract void onBindDescription(ViewHolder vh, Object item);

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
    }
}
