/*
 * ArrayList that stays ordered by the given comparator as long as items are added only through
 * insertSorted; the inherited add methods ignore ordering.
 */
package co.cytero.core.util;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Comparator;

public class SortedArrayList<T> extends ArrayList<T> {
    private Comparator<T> mComparator;

    public SortedArrayList(@NonNull Comparator<T> c) {
        super();
        mComparator = c;
    }

    public void insertSorted(T object) {
        for (int i = 0; i < size(); i++) {
            T current = get(i);
            // Inserts before the first strictly greater element, so equal items keep arrival
            // order. In [1,3,3], inserting 3 goes to the end and inserting 2 goes to index 1. The
            // linear scan makes each insert O(n).
            if(mComparator.compare(object, current) < 0) {

                add(i, object);
                return;
            }
        }
        add(object);
    }
}
