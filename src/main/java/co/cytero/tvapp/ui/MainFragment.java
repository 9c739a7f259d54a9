/*
 * Leanback browse screen that turns the categories held by CategoriesLab into one header per
 * category plus a trailing Settings header. A fragment factory registered with the main fragment
 * registry builds the page for the selected header: a ChannelRowsFragment for the category id, or
 * the settings fragment. Setup runs in onActivityCreated because it reads the activity's
 * resources. CategoriesLab must already be loaded, which MainActivity ensures by creating this
 * fragment only after its data load.
 */
package co.cytero.tvapp.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v17.leanback.app.BrowseSupportFragment;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.HeaderItem;
import android.support.v17.leanback.widget.ListRowPresenter;
import android.support.v17.leanback.widget.PageRow;
import android.support.v17.leanback.widget.Row;
import android.support.v4.app.Fragment;

import co.cytero.common.api.RetrofitInstance;
import co.cytero.core.api.model.CategoryContent;
import co.cytero.tvapp.CategoriesLab;
import co.cytero.tvapp.models.CategoryHeaderItem;
import co.cytero.tvapp.ui.fragments.ChannelRowsFragment;
import co.cytero.tvapp.ui.settings.SettingsFragment;

import com.zinio.zinio.R;

import java.util.List;

import retrofit2.Retrofit;

public class MainFragment extends BrowseSupportFragment
{
	private static final String TAG = "MainFragment";

    private ArrayObjectAdapter mRowsAdapter;

    private List<CategoryContent> mCategoryContents;

	/**
	 * Request code used by MainActivity when it opens UserCodeActivity; the result is forwarded to
	 * this fragment's child pages.
	 */
	public final static int LOGIN_REQUEST = 1;

    Retrofit retrofit;

	public static MainFragment newInstance() {
		return new MainFragment();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initialize();
	}

	public void initialize() {
		setupUIElements();
		setupEventListeners();

		loadRows();
	}
    private void loadRows() {
        retrofit = RetrofitInstance.getRetrofitInstance();
        // The registry matches a row by its exact class, so the SettingsRow subclass needs its own
        // registration even though it extends PageRow.
        getMainFragmentRegistry().registerFragment(PageRow.class, new PageRowFragmentFactory());
        getMainFragmentRegistry().registerFragment(SettingsRow.class, new PageRowFragmentFactory());

        mRowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
        mCategoryContents = CategoriesLab.get().getCategoryContents();

        // Header ids are the list index, e.g. three categories give ids 0, 1, 2 and then the
        // Settings row; an empty list leaves only the Settings row.
        for (int i = 0; i < mCategoryContents.size(); i++) {
            CategoryContent mCategoryContent = mCategoryContents.get(i);

            CategoryHeaderItem headerItem = new CategoryHeaderItem(i, mCategoryContent.getTitle(), mCategoryContent.getCategoryId());
            PageRow pageRow = new PageRow(headerItem);
            mRowsAdapter.add(pageRow);
        }

        addSettingsRow();

        setAdapter(mRowsAdapter);
    }

	private void addSettingsRow() {
		HeaderItem headerItem = new HeaderItem(0, getResources().getString(R.string.menu_settings));
		SettingsRow pageRow = new SettingsRow(headerItem);
		mRowsAdapter.add(pageRow);
	}

	/**
	 * Marker subclass letting the factory tell the Settings header apart from category headers.
	 */
	public class SettingsRow extends PageRow {
		public SettingsRow(HeaderItem headerItem) {
			super(headerItem);
		}
	}

    private class PageRowFragmentFactory extends FragmentFactory {
        @Override
        public Fragment createFragment(Object rowObj) {
			Row row = (Row) rowObj;
			if (row instanceof SettingsRow) {
				return SettingsFragment.Companion.newInstance();
			}

            // Every other row was built in loadRows with a CategoryHeaderItem, which makes this
            // cast hold.
            return ChannelRowsFragment.newInstance(((CategoryHeaderItem)row.getHeaderItem()).getCategoryId());
        }
    }


	private void setupUIElements() {
		setBadgeDrawable(getActivity().getResources().getDrawable(R.drawable.tv_logo));
		setHeadersState(HEADERS_ENABLED);
		setHeadersTransitionOnBackEnabled(true);

		setBrandColor(Color.BLACK);
		setSearchAffordanceColor(getResources().getColor(R.color.accent1));
	}

	private void setupEventListeners() {
		setOnSearchClickedListener(view -> startActivity(new Intent(getActivity(), MySearchActivity.class)));
	}
}
