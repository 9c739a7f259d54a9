/*
 * Stand-in for leanback-v17's RowHeaderPresenter (leanback is not served here): shows the name of
 * a row's HeaderItem above the row; hidden for rows without a header.
 */
package android.support.v17.leanback.widget;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class RowHeaderPresenter extends Presenter {

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        TextView title = new TextView(parent.getContext());
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        int padding = (int) (8 * parent.getResources().getDisplayMetrics().density);
        title.setPadding(padding, padding, padding, padding / 2);
        return new ViewHolder(title);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        HeaderItem header = item instanceof Row ? ((Row) item).getHeaderItem() : null;
        TextView title = (TextView) viewHolder.view;
        title.setText(header == null ? null : header.getName());
        title.setVisibility(header == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        ((TextView) viewHolder.view).setText(null);
    }
}
