/*
 * Stand-in for leanback-v17's OnItemViewClickedListener (leanback is not served here): the click
 * listener for rows that are Rows.
 */
package android.support.v17.leanback.widget;

public interface OnItemViewClickedListener extends BaseOnItemViewClickedListener<Row> {
}
