/*
 * Stand-in for leanback-v17's Row (leanback is not served here): a row of a rows or browse screen,
 * with its header.
 */
package android.support.v17.leanback.widget;

public class Row {

    private final HeaderItem mHeaderItem;

    public Row(HeaderItem headerItem) {
        mHeaderItem = headerItem;
    }

    public Row() {
        this(null);
    }

    public final HeaderItem getHeaderItem() {
        return mHeaderItem;
    }
}
