/*
 * Shows the channels of one directory menu item in a vertical grid, with two columns in portrait
 * and three in landscape. The item arrives through the fragment arguments. onStart loads its
 * channels from the cache or, failing that, from the data repository, and binds them in a fresh
 * ChannelsAdapter. Cell size is the screen width divided by the column count and is recomputed on
 * each orientation change. Taps go to the hosting activity as ChannelCallback, and onDestroyView
 * cuts that link.
 */
package co.cytero.videoapp.ui.fragment.directory;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import co.cytero.common.cache.ICacheRepository;
import co.cytero.common.data.IDataRepository;
import co.cytero.core.api.model.Channel;
import co.cytero.core.api.model.LeftMenuItem;
import co.cytero.core.util.CoreLogTags;
import co.cytero.core.util.DPLog;
import co.cytero.core.util.Screen;
import co.cytero.core.util.ScreenSelection;
import co.cytero.videoapp.R;
import co.cytero.videoapp.CyteroApplication;
import co.cytero.videoapp.ui.fragment.FragmentWithLandActionBar;
import co.cytero.videoapp.ui.util.AlertHelper;
import co.cytero.videoapp.util.LogTags;
import co.cytero.videoapp.util.ScreenUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

import javax.inject.Inject;

/**
 * Directory screen showing the channels of a directory item
 */
public class DirectoryFragment extends FragmentWithLandActionBar {

    /**
     * Bundle key under which newInstance stores the item and onCreate reads it back.
     */
    private static final String ARG_DIRECTORY_ITEM = "directory_item";

    @Inject
    public IDataRepository mDataRepository;
    @Inject
    public ICacheRepository mCacheRepository;

    @BindView(R.id.channels_grid)
    protected RecyclerView mChannelsGrid;
    @BindView(R.id.progress)
    protected View mLoadingProgressView;
    @BindView(R.id.fake_action_bar)
    protected View mLandFakeActionBar;

    private Unbinder mUnbinder;

    private ChannelCallback mCallbacks;

    private LeftMenuItem mDirectoryItem;
    private int mItemSize;

    public static DirectoryFragment newInstance(LeftMenuItem item) {
        final Bundle args = new Bundle();
        args.putSerializable(ARG_DIRECTORY_ITEM, item);

        final DirectoryFragment fragment = new DirectoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CyteroApplication.getInstance().getAppComponent().inject(this);
        // Arguments are set only in newInstance, so a fragment built another way fails here with a
        // NullPointerException.
        mDirectoryItem = (LeftMenuItem) getArguments().getSerializable(ARG_DIRECTORY_ITEM);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DPLog.checkpoint(LogTags.LIFECYCLE);
        final View view = inflater.inflate(R.layout.fragment_directory, container, false);
        mUnbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host activity must implement ChannelCallback, or this cast throws
        // ClassCastException.
        mCallbacks = (ChannelCallback) getActivity();

        mItemSize = ScreenUtil.getScreenWidth(getActivity()) / 2;

        final ChannelsAdapter adapter = getChannelsAdapter();
        if (adapter != null) adapter.setItemSize(mItemSize);

        // The layout manager must be set before adjustOrientation below, because updateGridLayout
        // calls setSpanCount on it.
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        mChannelsGrid.setLayoutManager(layoutManager);

        // updateGridLayout recomputes mItemSize for the actual span. With a screen width of 1200,
        // that is 600 in portrait or 400 in landscape.
        adjustOrientation(getResources().getConfiguration().orientation);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        DPLog.checkpoint(LogTags.LIFECYCLE);
        super.onConfigurationChanged(newConfig);
        adjustOrientation(newConfig.orientation);
    }

    @Override
    protected int getAvailableOrientations() {
        // Both orientation constants combined as bit flags.
        return Configuration.ORIENTATION_LANDSCAPE | Configuration.ORIENTATION_PORTRAIT;
    }

    @Override
    public void onStart() {
        super.onStart();
        // An adapter already on the grid means channels are bound, so a later onStart makes no
        // second request.
        if (getChannelsAdapter() == null) requestChannels();
    }

    @Override
    protected View getLoadingProgressView() {
        return mLoadingProgressView;
    }

    public boolean containsDiscoverItem(LeftMenuItem directory) {
        // Matches on label, not id, so two items with the same label count as the same directory.
        return mDirectoryItem.getLabel().equals(directory.getLabel());
    }

    private void adjustOrientation(int orientation) {
        updateLandActionBarVisibility(orientation);
        updateGridLayout(orientation);
    }

    private void updateGridLayout(int orientation) {
        int spanCount = 2;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) spanCount = 3;

        ((GridLayoutManager) mChannelsGrid.getLayoutManager()).setSpanCount(spanCount);

        mItemSize = ScreenUtil.getScreenWidth(getActivity()) / spanCount;
        final ChannelsAdapter adapter = getChannelsAdapter();
        if (adapter != null) {
            adapter.setItemSize(mItemSize);
            // setItemSize alone leaves bound cells at the old height, and the full rebind applies
            // the new one.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected View getLandActionBarView() {
        return mLandFakeActionBar;
    }

    private void requestChannels() {
        showLoadingProgress();
        final String directoryId = mDirectoryItem.getId();
        // Any non-null result, even an empty list, is bound at once without asking the data
        // repository. Only null falls through to the fetch.
        final List<Channel> channels = mCacheRepository.getChannelsByDirectoryId(directoryId);
        if (channels != null) {
            hideLoadingProgress();
            bindChannels(channels);
        } else {
            // Results are delivered on the main thread because bindChannels and the progress view
            // touch views. The subscription is handed to disposeOnDetach.
            disposeOnDetach(mDataRepository.getDirectoryChannels(directoryId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            channels1 -> {
                                // The view may be gone while the fragment stays attached.
                                if (mChannelsGrid == null) return;
                                hideLoadingProgress();
                                bindChannels(channels1);
                            },
                            error -> {
                                DPLog.et(CoreLogTags.API, error);
                                hideLoadingProgress();
                                // The error path shows a toast and leaves the grid without an
                                // adapter, so the next onStart requests again.
                                AlertHelper.toast(getActivity(), R.string.error_request_failed);
                            }
                    )
            );
        }
    }

    private ChannelsAdapter getChannelsAdapter() {
        return ((ChannelsAdapter) mChannelsGrid.getAdapter());
    }

    private void bindChannels(List<Channel> channels) {
        // Each call replaces the adapter, picking up the current callback and item size.
        final ChannelsAdapter adapter = new ChannelsAdapter(channels, mCallbacks, mItemSize);
        mChannelsGrid.setAdapter(adapter);
    }

    @Override
    public void onDestroyView() {
        // Cleared before unbinding so that neither the fragment nor the old adapter keeps reaching
        // the activity after the view is gone.
        mCallbacks = null;
        final ChannelsAdapter adapter = getChannelsAdapter();
        if (adapter != null) adapter.clearCallbacks();
        // Nulls the bound views, including mChannelsGrid, which the success handler in
        // requestChannels checks.
        mUnbinder.unbind();
        super.onDestroyView();
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // Reports the directory screen with the item's id and label each time the fragment becomes
        // visible.
        if (visible) {
            setScreenSelection(new ScreenSelection(Screen.DIRECTORY)
                    .setBaseUid(mDirectoryItem.getId())
                    .setTitle(mDirectoryItem.getLabel()));
        }
    }
}
