/*
 * Stand-in for leanback-v17's BrowseSupportFragment (leanback is not served here), written from
 * the TV app's callers: a headers column (badge, search affordance, one header per row of the
 * adapter) beside a content area. The selected header's row (focused or clicked; the first one at
 * start) gets its page fragment from the MainFragmentAdapterRegistry factory registered for the
 * row's class; that fragment fills the content area.
 */
package android.support.v17.leanback.app;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v17.leanback.widget.HeaderItem;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.support.v17.leanback.widget.Row;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class BrowseSupportFragment extends Fragment {

    public static final int HEADERS_ENABLED = 1;
    public static final int HEADERS_HIDDEN = 2;
    public static final int HEADERS_DISABLED = 3;

    /** Makes the page fragment for a row. */
    public static abstract class FragmentFactory<T extends Fragment> {
        public abstract T createFragment(Object row);
    }

    /** What a page fragment can tell the browse screen. */
    public interface FragmentHost {
        void notifyDataReady(MainFragmentAdapter fragmentAdapter);
    }

    /** The browse screen's handle on a page fragment. */
    public static class MainFragmentAdapter<T extends Fragment> {
        private final T mFragment;
        private FragmentHost mFragmentHost;

        public MainFragmentAdapter(T fragment) {
            mFragment = fragment;
        }

        public final T getFragment() {
            return mFragment;
        }

        public final FragmentHost getFragmentHost() {
            return mFragmentHost;
        }

        void setFragmentHost(FragmentHost fragmentHost) {
            mFragmentHost = fragmentHost;
        }

        public void setExpand(boolean expand) {
        }
    }

    public interface MainFragmentAdapterProvider {
        MainFragmentAdapter getMainFragmentAdapter();
    }

    /** The page fragment factories by row class. */
    public static final class MainFragmentAdapterRegistry {
        private final Map<Class<?>, FragmentFactory> mItemToFragmentFactoryMapping = new HashMap<>();

        public void registerFragment(Class<?> rowClass, FragmentFactory factory) {
            mItemToFragmentFactoryMapping.put(rowClass, factory);
        }

        public Fragment createFragment(Object item) {
            // This stub walks up the row's superclasses and throws when no factory is found.
            // Leanback's registry instead looks up only the row's exact class and falls back to a
            // default rows-fragment factory for rows that are not page rows.
            for (Class<?> cls = item.getClass(); cls != null; cls = cls.getSuperclass()) {
                FragmentFactory factory = mItemToFragmentFactoryMapping.get(cls);
                if (factory != null) {
                    return factory.createFragment(item);
                }
            }
            throw new IllegalArgumentException("No fragment factory registered for " + item.getClass());
        }
    }

    private final MainFragmentAdapterRegistry mMainFragmentAdapterRegistry = new MainFragmentAdapterRegistry();
    /** The page is shown as soon as it is added, so nothing waits for its data. */
    private final FragmentHost mFragmentHost = new FragmentHost() {
        @Override
        public void notifyDataReady(MainFragmentAdapter fragmentAdapter) {
        }
    };

    private ObjectAdapter mAdapter;
    private int mHeadersState = HEADERS_ENABLED;
    private int mBrandColor = Color.TRANSPARENT;
    private Integer mSearchAffordanceColor;
    private Drawable mBadgeDrawable;
    private View.OnClickListener mExternalOnSearchClickedListener;
    private int mSelectedPosition = -1;

    private LinearLayout mHeadersColumn;
    private LinearLayout mHeadersList;
    private ImageView mBadgeView;
    private ImageView mSearchOrb;
    private int mContentId;

    private final ObjectAdapter.DataObserver mAdapterObserver = new ObjectAdapter.DataObserver() {
        @Override
        public void onChanged() {
            showHeaders();
        }
    };

    public final MainFragmentAdapterRegistry getMainFragmentRegistry() {
        return mMainFragmentAdapterRegistry;
    }

    public void setAdapter(ObjectAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterObserver(mAdapterObserver);
        }
        mAdapter = adapter;
        mSelectedPosition = -1;
        if (mAdapter != null) {
            mAdapter.registerObserver(mAdapterObserver);
        }
        showHeaders();
    }

    public final ObjectAdapter getAdapter() {
        return mAdapter;
    }

    public void setSelectedPosition(int position) {
        selectPosition(position);
    }

    public void setHeadersState(int headersState) {
        mHeadersState = headersState;
        if (mHeadersColumn != null) {
            // HEADERS_HIDDEN removes the column just as HEADERS_DISABLED does. Leanback, by
            // contrast, starts with hidden headers out of view but still lets the user bring them
            // back.
            mHeadersColumn.setVisibility(headersState == HEADERS_ENABLED ? View.VISIBLE : View.GONE);
        }
    }

    /** This screen keeps its headers column in view, so there is no headers transition. */
    public final void setHeadersTransitionOnBackEnabled(boolean headersBackStackEnabled) {
    }

    /** The colour of the headers column. */
    public void setBrandColor(int color) {
        mBrandColor = color;
        if (mHeadersColumn != null) {
            mHeadersColumn.setBackgroundColor(color);
        }
    }

    public void setBadgeDrawable(Drawable drawable) {
        mBadgeDrawable = drawable;
        if (mBadgeView != null) {
            mBadgeView.setImageDrawable(drawable);
            mBadgeView.setVisibility(drawable == null ? View.GONE : View.VISIBLE);
        }
    }

    public void setSearchAffordanceColor(int color) {
        mSearchAffordanceColor = color;
        if (mSearchOrb != null) {
            mSearchOrb.setBackgroundColor(color);
        }
    }

    /** The search affordance shows only while a listener is set. */
    public void setOnSearchClickedListener(View.OnClickListener listener) {
        mExternalOnSearchClickedListener = listener;
        if (mSearchOrb != null) {
            mSearchOrb.setOnClickListener(listener);
            mSearchOrb.setVisibility(listener == null ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.HORIZONTAL);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);

        mHeadersColumn = new LinearLayout(inflater.getContext());
        mHeadersColumn.setOrientation(LinearLayout.VERTICAL);
        mHeadersColumn.setPadding(padding, padding, padding, padding);
        // The badge and search orb sit at the top of the headers column in this stub. Leanback
        // places both in a title view above the content area.
        mBadgeView = new ImageView(inflater.getContext());
        mBadgeView.setAdjustViewBounds(true);
        mHeadersColumn.addView(mBadgeView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mSearchOrb = new ImageView(inflater.getContext());
        mSearchOrb.setImageResource(android.R.drawable.ic_menu_search);
        mSearchOrb.setContentDescription("Search");
        mSearchOrb.setFocusable(true);
        mHeadersColumn.addView(mSearchOrb, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ScrollView scroll = new ScrollView(inflater.getContext());
        mHeadersList = new LinearLayout(inflater.getContext());
        mHeadersList.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(mHeadersList);
        mHeadersColumn.addView(scroll, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(mHeadersColumn, new LinearLayout.LayoutParams(
                (int) (220 * getResources().getDisplayMetrics().density), ViewGroup.LayoutParams.MATCH_PARENT));

        FrameLayout content = new FrameLayout(inflater.getContext());
        mContentId = View.generateViewId();
        content.setId(mContentId);
        root.addView(content, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));

        setHeadersState(mHeadersState);
        setBrandColor(mBrandColor);
        setBadgeDrawable(mBadgeDrawable);
        if (mSearchAffordanceColor != null) {
            setSearchAffordanceColor(mSearchAffordanceColor);
        }
        setOnSearchClickedListener(mExternalOnSearchClickedListener);
        mSelectedPosition = -1;
        showHeaders();
        return root;
    }

    @Override
    public void onDestroyView() {
        mHeadersColumn = null;
        mHeadersList = null;
        mBadgeView = null;
        mSearchOrb = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (mAdapter != null) {
            mAdapter.unregisterObserver(mAdapterObserver);
        }
        super.onDestroy();
    }

    /** One header per row; the selected page stays, or the first row's page is shown. */
    private void showHeaders() {
        if (mHeadersList == null) {
            return;
        }
        mHeadersList.removeAllViews();
        int size = mAdapter == null ? 0 : mAdapter.size();
        for (int i = 0; i < size; i++) {
            Object item = mAdapter.get(i);
            HeaderItem header = item instanceof Row ? ((Row) item).getHeaderItem() : null;
            TextView headerView = new TextView(mHeadersList.getContext());
            headerView.setText(header == null ? "" : header.getName());
            headerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            int padding = (int) (8 * getResources().getDisplayMetrics().density);
            headerView.setPadding(padding, padding, padding, padding);
            headerView.setFocusable(true);
            final int position = i;
            headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectPosition(position);
                }
            });
            headerView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        selectPosition(position);
                    }
                }
            });
            mHeadersList.addView(headerView);
        }
        if (size > 0 && (mSelectedPosition < 0 || mSelectedPosition >= size)) {
            selectPosition(0);
        } else {
            highlightSelectedHeader();
        }
    }

    private void selectPosition(int position) {
        if (position == mSelectedPosition || mHeadersList == null || isStateSaved()) {
            return;
        }
        mSelectedPosition = position;
        highlightSelectedHeader();
        // Each selection builds and swaps in a fresh page fragment. For plain rows, leanback keeps
        // one rows fragment for the whole adapter and only moves its selection.
        Fragment fragment = mMainFragmentAdapterRegistry.createFragment(mAdapter.get(position));
        MainFragmentAdapter mainFragmentAdapter = fragment instanceof MainFragmentAdapterProvider
                ? ((MainFragmentAdapterProvider) fragment).getMainFragmentAdapter()
                : new MainFragmentAdapter<>(fragment);
        mainFragmentAdapter.setFragmentHost(mFragmentHost);
        mainFragmentAdapter.setExpand(true);
        getChildFragmentManager().beginTransaction().replace(mContentId, fragment).commit();
    }

    private void highlightSelectedHeader() {
        for (int i = 0; i < mHeadersList.getChildCount(); i++) {
            TextView headerView = (TextView) mHeadersList.getChildAt(i);
            headerView.setTextColor(i == mSelectedPosition ? Color.WHITE : Color.LTGRAY);
            headerView.setAlpha(i == mSelectedPosition ? 1f : 0.7f);
        }
    }
}
