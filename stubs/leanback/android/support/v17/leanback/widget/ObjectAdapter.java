/*
 * Stand-in for leanback-v17's ObjectAdapter (leanback is not served here): a list of items with a
 * presenter selector and observers told about every change, so the rows on screen follow it.
 */
package android.support.v17.leanback.widget;

import java.util.ArrayList;

/**
 * Holds items together with a presenter selector that is fixed when the adapter is built. It tells
 * each registered observer about every change, iterating over a copy of the observer list. This
 * stub has no selector setter, no item-move notice and no stable ids, all of which leanback's
 * ObjectAdapter provides.
 */
public abstract class ObjectAdapter {

    public static abstract class DataObserver {
        public void onChanged() {
        }

        public void onItemRangeChanged(int positionStart, int itemCount) {
            onChanged();
        }

        public void onItemRangeInserted(int positionStart, int itemCount) {
            onChanged();
        }

        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onChanged();
        }
    }

    private final ArrayList<DataObserver> mObservers = new ArrayList<>();
    private final PresenterSelector mPresenterSelector;

    public ObjectAdapter(PresenterSelector presenterSelector) {
        mPresenterSelector = presenterSelector;
    }

    public ObjectAdapter(Presenter presenter) {
        this(new SinglePresenterSelector(presenter));
    }

    public ObjectAdapter() {
        mPresenterSelector = null;
    }

    public final Presenter getPresenter(Object item) {
        return mPresenterSelector == null ? null : mPresenterSelector.getPresenter(item);
    }

    public abstract int size();

    public abstract Object get(int position);

    public final void registerObserver(DataObserver observer) {
        mObservers.add(observer);
    }

    public final void unregisterObserver(DataObserver observer) {
        mObservers.remove(observer);
    }

    public final void notifyChanged() {
        for (DataObserver observer : new ArrayList<>(mObservers)) {
            observer.onChanged();
        }
    }

    public final void notifyItemRangeChanged(int positionStart, int itemCount) {
        for (DataObserver observer : new ArrayList<>(mObservers)) {
            observer.onItemRangeChanged(positionStart, itemCount);
        }
    }

    protected final void notifyItemRangeInserted(int positionStart, int itemCount) {
        for (DataObserver observer : new ArrayList<>(mObservers)) {
            observer.onItemRangeInserted(positionStart, itemCount);
        }
    }

    protected final void notifyItemRangeRemoved(int positionStart, int itemCount) {
        for (DataObserver observer : new ArrayList<>(mObservers)) {
            observer.onItemRangeRemoved(positionStart, itemCount);
        }
    }
}
