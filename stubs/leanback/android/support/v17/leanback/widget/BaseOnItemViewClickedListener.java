/*
 * Stand-in for leanback-v17's BaseOnItemViewClickedListener (leanback is not served here).
 */
package android.support.v17.leanback.widget;

public interface BaseOnItemViewClickedListener<T> {

    void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
            RowPresenter.ViewHolder rowViewHolder, T row);
}
