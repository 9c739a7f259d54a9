/*
 * Stand-in for leanback-v17's PageRow (leanback is not served here): a browse header whose content
 * is a whole page fragment (made by BrowseSupportFragment's MainFragmentAdapterRegistry).
 */
package android.support.v17.leanback.widget;

public class PageRow extends Row {

    public PageRow(HeaderItem headerItem) {
        super(headerItem);
    }
}
