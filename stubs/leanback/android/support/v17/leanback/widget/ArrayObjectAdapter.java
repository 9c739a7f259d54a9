/*
 * Stand-in for leanback-v17's ArrayObjectAdapter (leanback is not served here): an ObjectAdapter
 * over an ArrayList; every change is passed on to the observers.
 */
package android.support.v17.leanback.widget;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Keeps its items in a list and tells observers about each insert and each non-empty clear. This
 * stub can only add, read and clear items, while leanback's ArrayObjectAdapter can also remove,
 * replace and move them.
 */
public class ArrayObjectAdapter extends ObjectAdapter {

    private final ArrayList<Object> mItems = new ArrayList<>();

    public ArrayObjectAdapter(PresenterSelector presenterSelector) {
        super(presenterSelector);
    }

    public ArrayObjectAdapter(Presenter presenter) {
        super(presenter);
    }

    public ArrayObjectAdapter() {
        super();
    }

    @Override
    public int size() {
        return mItems.size();
    }

    @Override
    public Object get(int index) {
        return mItems.get(index);
    }

    public int indexOf(Object item) {
        return mItems.indexOf(item);
    }

    public void notifyArrayItemRangeChanged(int positionStart, int itemCount) {
        notifyItemRangeChanged(positionStart, itemCount);
    }

    public void add(Object item) {
        add(mItems.size(), item);
    }

    public void add(int index, Object item) {
        mItems.add(index, item);
        notifyItemRangeInserted(index, 1);
    }

    public void addAll(int index, Collection<?> items) {
        int itemsCount = items.size();
        if (itemsCount == 0) {
            return;
        }
        mItems.addAll(index, items);
        notifyItemRangeInserted(index, itemsCount);
    }

    public void clear() {
        int itemCount = mItems.size();
        if (itemCount == 0) {
            return;
        }
        mItems.clear();
        notifyItemRangeRemoved(0, itemCount);
    }
}
