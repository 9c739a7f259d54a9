/*
 * Stand-in for leanback-v17's RowPresenter (leanback is not served here), written from the TV
 * app's callers: a presenter for whole rows. The row's own view comes from createRowViewHolder;
 * when a header presenter is set (the default) the row's header is shown above it. The row view
 * holder carries the click/selection listeners of the rows fragment and a key listener.
 */
package android.support.v17.leanback.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public abstract class RowPresenter extends Presenter {

    public static class ViewHolder extends Presenter.ViewHolder {
        ContainerViewHolder mContainerViewHolder;
        Object mRowObject;
        float mSelectLevel;
        View.OnKeyListener mOnKeyListener;
        BaseOnItemViewSelectedListener mOnItemViewSelectedListener;
        BaseOnItemViewClickedListener mOnItemViewClickedListener;

        public ViewHolder(View view) {
            super(view);
        }

        /** The bound row item (a Row, or whatever item the adapter holds for this presenter). */
        public final Object getRowObject() {
            return mRowObject;
        }

        public void setOnKeyListener(View.OnKeyListener keyListener) {
            mOnKeyListener = keyListener;
        }

        public View.OnKeyListener getOnKeyListener() {
            return mOnKeyListener;
        }

        public final void setOnItemViewSelectedListener(BaseOnItemViewSelectedListener listener) {
            mOnItemViewSelectedListener = listener;
        }

        public final BaseOnItemViewSelectedListener getOnItemViewSelectedListener() {
            return mOnItemViewSelectedListener;
        }

        public final void setOnItemViewClickedListener(BaseOnItemViewClickedListener listener) {
            mOnItemViewClickedListener = listener;
        }

        public final BaseOnItemViewClickedListener getOnItemViewClickedListener() {
            return mOnItemViewClickedListener;
        }
    }

    /** The header above the row view. */
    static class ContainerViewHolder extends Presenter.ViewHolder {
        final ViewHolder mRowViewHolder;
        final Presenter.ViewHolder mHeaderViewHolder;

        ContainerViewHolder(View view, ViewHolder rowViewHolder, Presenter.ViewHolder headerViewHolder) {
            super(view);
            mRowViewHolder = rowViewHolder;
            mHeaderViewHolder = headerViewHolder;
        }
    }

    private RowHeaderPresenter mHeaderPresenter = new RowHeaderPresenter();
    private boolean mSelectEffectEnabled = true;

    @Override
    public final Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        ViewHolder vh = createRowViewHolder(parent);
        if (mHeaderPresenter == null) {
            return vh;
        }
        LinearLayout container = new LinearLayout(parent.getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Presenter.ViewHolder header = mHeaderPresenter.onCreateViewHolder(container);
        container.addView(header.view);
        container.addView(vh.view);
        vh.mContainerViewHolder = new ContainerViewHolder(container, vh, header);
        return vh.mContainerViewHolder;
    }

    protected abstract ViewHolder createRowViewHolder(ViewGroup parent);

    public final ViewHolder getRowViewHolder(Presenter.ViewHolder holder) {
        if (holder instanceof ContainerViewHolder) {
            return ((ContainerViewHolder) holder).mRowViewHolder;
        }
        return (ViewHolder) holder;
    }

    @Override
    public final void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        onBindRowViewHolder(getRowViewHolder(viewHolder), item);
    }

    protected void onBindRowViewHolder(ViewHolder vh, Object item) {
        vh.mRowObject = item;
        if (vh.mContainerViewHolder != null) {
            mHeaderPresenter.onBindViewHolder(vh.mContainerViewHolder.mHeaderViewHolder, item);
        }
    }

    @Override
    public final void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        onUnbindRowViewHolder(getRowViewHolder(viewHolder));
    }

    protected void onUnbindRowViewHolder(ViewHolder vh) {
        if (vh.mContainerViewHolder != null) {
            mHeaderPresenter.onUnbindViewHolder(vh.mContainerViewHolder.mHeaderViewHolder);
        }
        vh.mRowObject = null;
    }

    public final void setHeaderPresenter(RowHeaderPresenter headerPresenter) {
        mHeaderPresenter = headerPresenter;
    }

    public final RowHeaderPresenter getHeaderPresenter() {
        return mHeaderPresenter;
    }

    public final void setSelectEffectEnabled(boolean applyDimOnSelect) {
        mSelectEffectEnabled = applyDimOnSelect;
    }

    public final boolean getSelectEffectEnabled() {
        return mSelectEffectEnabled;
    }

    /** Called by the rows fragment when the row takes or loses the focus. */
    public final void setRowViewSelected(Presenter.ViewHolder holder, boolean selected) {
        ViewHolder vh = getRowViewHolder(holder);
        onRowViewSelected(vh, selected);
        // Unlike leanback, where setRowViewSelected only records the selection and the select
        // level is set separately (animated by the rows fragment), this stub jumps the level
        // straight to 0 or 1 here.
        vh.mSelectLevel = selected ? 1f : 0f;
        onSelectLevelChanged(vh);
    }

    /** A selected row without items of its own is reported with a null item. */
    protected void onRowViewSelected(ViewHolder vh, boolean selected) {
        if (selected && vh.mOnItemViewSelectedListener != null) {
            vh.mOnItemViewSelectedListener.onItemSelected(null, null, vh, vh.getRowObject());
        }
    }

    /** Dims rows that are not selected, unless the select effect is off. */
    protected void onSelectLevelChanged(ViewHolder vh) {
        if (mSelectEffectEnabled) {
            // Leanback dims with a colour overlay; this stub dims with view alpha: 0.7 when
            // unselected, 1.0 when selected.
            vh.view.setAlpha(0.7f + 0.3f * vh.mSelectLevel);
        }
    }
}
