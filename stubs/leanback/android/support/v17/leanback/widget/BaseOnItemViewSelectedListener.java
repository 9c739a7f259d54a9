/*
 * Stand-in for leanback-v17's BaseOnItemViewSelectedListener (leanback is not served here).
 */
package android.support.v17.leanback.widget;

public interface BaseOnItemViewSelectedListener<T> {

    void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
            RowPresenter.ViewHolder rowViewHolder, T row);
}
