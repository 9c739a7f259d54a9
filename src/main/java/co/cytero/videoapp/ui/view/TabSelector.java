/*
 * Horizontally scrollable row of radio-button tabs, inflated from its own layout, with each tab
 * built from a configurable item layout. Callers add tabs with ids, select one, and listen for
 * checks through the inner radio group. After each layout change it centres the tab group with
 * equal margins when the group is narrower than the view. It also scrolls towards the last
 * selected tab index.
 */
package co.cytero.videoapp.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import co.cytero.core.util.DPLog;
import co.cytero.videoapp.R;

public class TabSelector extends HorizontalScrollView {
    protected RadioGroup mTabsView;
    private int mItemLayout = R.layout.item_selector_tab;
    /**
     * Child index set by selectTab; 0 means no forced scroll.
     */
    private int mForceScrollIndex;

    public TabSelector(Context context) {
        this(context, null);
    }

    public TabSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_categories, this);
        mTabsView = (RadioGroup) findViewById(R.id.tabs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabSelector);
        // Index 0: layout used for each tab item
        if (a.hasValue(0)) {
            mItemLayout = a.getResourceId(0, R.layout.item_selector_tab);
        }
        a.recycle();
    }

    /**
     * Runs after layout so both widths are measured. A container of 1080 with tabs of 600 gives
     * 240 px margins on each side, while tabs wider than the container get 0 and scroll instead.
     */
    private Runnable mRecalculateCategoriesMarginRunnable = new Runnable() {
        @Override
        public void run() {
            final int categoriesPadding;
            final int categoriesWidth = mTabsView.getMeasuredWidth();
            final int containerWidth = getMeasuredWidth();

            if (containerWidth > categoriesWidth) {
                categoriesPadding = (containerWidth - categoriesWidth) / 2;
            } else {
                categoriesPadding = 0;
            }
            DPLog.d("Categories width: [%d], container: [%d], margin: [%d]", categoriesWidth, containerWidth, categoriesPadding);

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mTabsView.getLayoutParams();
            params.leftMargin = categoriesPadding;
            params.rightMargin = categoriesPadding;
            // Setting the params again requests a new layout pass with the margins applied.
            mTabsView.setLayoutParams(params);
        }
    };

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            // Posted instead of run inline, so the margin change lands after this layout pass.
            mTabsView.post(mRecalculateCategoriesMarginRunnable);
            View child = mTabsView.getChildAt(mForceScrollIndex);
            if (child != null && mForceScrollIndex != 0) {
                // Scrolls so the view's left edge lands on the tab's centre; index 0 is skipped,
                // so the start position is kept.
                int childCenterX = (child.getLeft() + child.getRight()) / 2;
                smoothScrollTo(childCenterX, 0);
            }
        }
    }

    public void setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener listener) {
        mTabsView.setOnCheckedChangeListener(listener);
    }

    public void selectTab(int position) {
        // position is passed to check as a view id and also stored as a child index for scrolling,
        // so the two agree only when tab ids match their positions.
        mTabsView.check(position);
        mForceScrollIndex = position;
    }

    public void addTab(LayoutInflater inflater, String title, int id, boolean isSelected) {
        DPLog.checkpoint();
        // Inflated with the group as parent for layout params, but attached only by addView below.
        RadioButton tabView = (RadioButton) inflater.inflate(mItemLayout, mTabsView, false);
        tabView.setText(title);
        tabView.setId(id);
        tabView.setChecked(isSelected);
        mTabsView.addView(tabView);
    }

    public void clearTabs() {
        // The forced scroll index is not reset, so a later layout can scroll to whichever new tab
        // sits at that index.
        mTabsView.removeAllViews();
    }


}
