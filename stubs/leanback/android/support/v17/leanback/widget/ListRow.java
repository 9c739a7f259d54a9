/*
 * Stand-in for leanback-v17's ListRow (leanback is not served here): a row of items from an
 * ObjectAdapter, shown by ListRowPresenter.
 */
package android.support.v17.leanback.widget;

public class ListRow extends Row {

    private final ObjectAdapter mAdapter;

    public ListRow(HeaderItem header, ObjectAdapter adapter) {
        super(header);
        if (adapter == null) {
            throw new IllegalArgumentException("ObjectAdapter cannot be null");
        }
        mAdapter = adapter;
    }

    public ListRow(ObjectAdapter adapter) {
        this(null, adapter);
    }

    public final ObjectAdapter getAdapter() {
        return mAdapter;
    }
}
