/*
 * Shows the Discover screen: a tab row of categories above a vertical list of rows, each built by
 * a binder for featured videos, playlists or a single channel. Categories come from the menu item
 * in the arguments and live in DiscoverModel with the selected index and per-category content;
 * picking a tab shows cached content or fetches it from the data repository. Rows call back into
 * the fragment through an InnerDiscoveryCallbacks object made in onActivityCreated, which forwards
 * to the host activity. Featured auto-scroll starts on resume or when navigation reaches the
 * content menu, and stops on pause or any other navigation state.
 */
package co.cytero.videoapp.ui.fragment.discover;

import android.arch.lifecycle.ViewModelProviders;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import co.cytero.common.data.IDataRepository;
import co.cytero.core.api.model.Category;
import co.cytero.core.api.model.CategoryContent;
import co.cytero.core.api.model.Channel;
import co.cytero.core.api.model.FeaturedVideoItem;
import co.cytero.core.api.model.LeftMenuItem;
import co.cytero.core.api.model.Playlist;
import co.cytero.core.api.model.VideoItem;
import co.cytero.core.util.DPLog;
import co.cytero.core.util.Screen;
import co.cytero.core.util.ScreenSelection;
import co.cytero.videoapp.R;
import co.cytero.videoapp.CyteroApplication;
import co.cytero.videoapp.ui.adapter.MoviesAdapter;
import co.cytero.videoapp.ui.adapter.listadapter.AbstractVideosAdapter;
import co.cytero.videoapp.ui.event.VideoInfoClickListener;
import co.cytero.videoapp.ui.fragment.BaseSelectChannelFragment;
import co.cytero.videoapp.ui.util.AlertHelper;
import co.cytero.videoapp.ui.view.TabSelector;
import co.cytero.videoapp.ui.viewmodel.navigation.NavigationState;
import co.cytero.videoapp.ui.viewmodel.navigation.NavigationViewModel;
import co.cytero.videoapp.util.LogTags;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import kotlin.Pair;

/**
 * Fragment that shows the "Discover" screen.
 */
public class DiscoverFragment extends BaseSelectChannelFragment {

    /**
     * Argument keys for the serialized discover menu item and the category to preselect;
     * newInstance writes both.
     */
    private static final String ARG_DISCOVER_ITEM = "discover";
    private static final String ARG_SELECTED_CATEGORY = "arg_selected_category";

    @Inject
    public IDataRepository mDataRepository;

    @BindView(R.id.categories_tabs) protected TabSelector mCategoriesTabView;
    @BindView(R.id.fake_action_bar) protected View mLandFakeActionBar;
    @BindView(R.id.progress) protected View mLoadingProgressView;
    @BindView(R.id.videos_superview) protected RecyclerView mVideosSuperview;

    private VideoInfoClickListener mVideoInfoClickListener;
    private DiscoveryScreenCallbacks mCallbacks;
    /**
     * Created with the fragment and not cleared in onDestroyView, so categories and loaded content
     * survive a view rebuild and onActivityCreated can reuse them.
     */
    private DiscoverModel mModel = new DiscoverModel();

    private Unbinder mUnbinder = null;
    private NavigationViewModel mNavigationViewModel;

    /**
     * Refreshed from the current adapter before every auto-scroll start or cancel, so it follows
     * adapter replacement.
     */
    private FeaturedViewHolder mFeaturedViewHolder;
    private InnerDiscoveryCallbacks mInnerCallbacks;

    /**
     * The preselected category may be null; showCategories then falls back to the model's
     * selection.
     */
    public static DiscoverFragment newInstance(Category selectedCategory, LeftMenuItem discoverItem) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_SELECTED_CATEGORY, selectedCategory);
        args.putSerializable(ARG_DISCOVER_ITEM, discoverItem);

        DiscoverFragment fragment = new DiscoverFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        DPLog.checkpoint(LogTags.LIFECYCLE);
        super.onConfigurationChanged(newConfig);
        updateLandActionBarVisibility(newConfig.orientation);

        // notifyDataSetChanged re-runs every row's bind under the new configuration, so sizes
        // taken from dimension resources are read again; the null checks cover a change arriving
        // without a view or adapter.
        if (mVideosSuperview != null && mVideosSuperview.getAdapter() != null) {
            mVideosSuperview.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DPLog.checkpoint(LogTags.LIFECYCLE);
        View view = inflater.inflate(R.layout.fragment_discover, container, false);
        // View fields are usable only after this bind; the returned Unbinder is released in
        // onDestroyView.
        mUnbinder = ButterKnife.bind(this, view);

        // Fills mDataRepository, which every category and channel request below depends on.
        CyteroApplication.getInstance().getAppComponent().inject(this);

        return view;
    }

    @Override
    protected View getLoadingProgressView() {
        return mLoadingProgressView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        DPLog.checkpoint(LogTags.LIFECYCLE);
        super.onActivityCreated(savedInstanceState);

        FragmentActivity activity = getActivity();
        // Scoped to the activity, so the navigation state observed here is the one the activity
        // and its other fragments share.
        mNavigationViewModel = ViewModelProviders.of(activity).get(NavigationViewModel.class);
        observeNavigationViewModel();

        // The host activity must implement both VideoInfoClickListener and
        // DiscoveryScreenCallbacks, otherwise these casts throw ClassCastException.
        mVideoInfoClickListener = (VideoInfoClickListener) activity;
        mCallbacks = (DiscoveryScreenCallbacks) activity;
        // Row callbacks: channel details and playlist clicks go straight to the activity, while
        // the others go to fragment methods that can look videos up in the model.
        mInnerCallbacks = new InnerDiscoveryCallbacks() {
            @Override public void onChannelDetailsClick(Channel channel) {
                mCallbacks.onChannelDetailsClick(channel);
            }

            @Override public void onPlaylistSelected(Playlist playlist) {
                mCallbacks.onPlaylistSelected(playlist);
            }

            @Override public void onFeaturedVideoClick(FeaturedVideoItem video) {
                DiscoverFragment.this.onFeaturedVideoClick(video);
            }

            @Override public void openVideoInfo(FeaturedVideoItem featuredVideoItem) {
                // A non-negative index opens info for the video at that position in the channel's
                // loaded list; a negative one passes the featured item itself as the video; a null
                // pair does nothing.
                Pair<Channel, Integer> channelIntegerPair = mModel.getChannelWithVideoIndex(featuredVideoItem);
                if (channelIntegerPair != null) {
                    if (channelIntegerPair.getSecond() >= 0) {
                        openVideoInfo(channelIntegerPair.getFirst(), channelIntegerPair.getSecond());
                    } else {
                        DiscoverFragment.this.openVideoInfo(channelIntegerPair.getFirst(), featuredVideoItem);
                    }
                }
            }

            @Override public void openVideoInfo(Channel channel, Integer selectedIndex) {
                DiscoverFragment.this.openVideoInfo(channel, selectedIndex);
            }

            @Override public void sendChannelSelected(Channel channel, Integer selectedIndex) {
                DiscoverFragment.this.sendChannelSelected(mModel.getSelectedCategory(), channel, selectedIndex, mModel.getVideos(channel));
            }

            @Override public void loadMoreVideosIfNeeded(RecyclerView recyclerView, Channel channel) {
                DiscoverFragment.this.loadMoreVideosIfNeeded(recyclerView, channel);
            }

            @Override public void showOrRequestChannel(Channel channel, ShelfViewHolder holder) {
                DiscoverFragment.this.showOrRequestChannel(channel, holder);
            }
        };

        setupEvents();

        mCategoriesTabView.setHorizontalScrollBarEnabled(false);

        updateLandActionBarVisibility(getResources().getConfiguration().orientation);

        // After a view rebuild the model already has categories and tabs are rebuilt from it; on
        // first creation they come from the discover item argument, and without it nothing is
        // shown.
        if (mModel.hasCategories()) {
            showCategories();
        } else {
            Bundle args = getArguments();
            if (args != null && args.getSerializable(ARG_DISCOVER_ITEM) != null) {
                bindTabs((LeftMenuItem) args.getSerializable(ARG_DISCOVER_ITEM));
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Auto-scroll is stopped before the holder reference is dropped further down.
        if (mFeaturedViewHolder != null) {
            mFeaturedViewHolder.cancelFeaturedAutoScroll();
        }

        // The adapter must be cleared before unbind, because unbind sets mVideosSuperview to null.
        VideoGroupAdapter adapter = (VideoGroupAdapter) mVideosSuperview.getAdapter();
        if (adapter != null) {
            adapter.clear();
        }
        mUnbinder.unbind();

        // All four references are set again in onActivityCreated when a new view is created.
        mFeaturedViewHolder = null;
        mVideoInfoClickListener = null;
        mCallbacks = null;
        mInnerCallbacks = null;

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        DPLog.checkpoint(LogTags.LIFECYCLE);
        super.onResume();

        startFeaturedAutoScroll();
    }

    @Override
    public void onPause() {
        DPLog.checkpoint(LogTags.LIFECYCLE);
        super.onPause();

        cancelFeaturedAutoScroll();
    }

    private void setupEvents() {
        // Choosing a different tab removes the adapter at once, so the old category's rows
        // disappear while the new content loads; reselecting the current tab keeps them. In both
        // cases the selection is reported and content is shown or requested.
        mCategoriesTabView.setOnCheckedChangeListener((buttonView, categoryIndex) -> {
            int currentSelectedIndex = mModel.getSelectedCategoryIndex();
            if (currentSelectedIndex != categoryIndex) {
                mModel.setSelectedCategoryIndex(categoryIndex);
                mVideosSuperview.setAdapter(null);
            }
            sendSelectedCategory();

            showOrRequestCategoryContent(mModel.getSelectedCategoryIndex());
        });
    }

    private void observeNavigationViewModel() {
        mNavigationViewModel.getCurrentState().observe(this, state -> {
            if (state == NavigationState.CONTENT_MENU) {
                startFeaturedAutoScroll();
            } else {
                cancelFeaturedAutoScroll();
            }
        });
    }

    public Category getCurrentCategory() {
        return mModel.getSelectedCategory();
    }

    private void bindTabs(LeftMenuItem discoverItem) {
        mModel.setCategories(discoverItem.getTabs());

        if (mModel.hasCategories()) {
            showCategories();
        }
    }

    private void showOrRequestCategoryContent(int index) {
        final String categoryId = mModel.getCategoryId(index);
        // Content is cached by category id, so returning to a tab already loaded shows it without
        // a new request.
        if (mModel.hasCategoryContent(categoryId)) {
            showCategoryContent(mModel.getCategoryContent(categoryId));
        } else {
            showLoadingProgress();
            // Results are observed on the main thread because the handler changes views and the
            // model.
            disposeOnDetach(mDataRepository.getCategoryContent(categoryId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(categoryContent -> {
                        hideLoadingProgress();
                        mModel.saveCategoryContent(categoryId, categoryContent);
                        // The user may have switched tabs while loading; the result is cached
                        // either way but shown only if its tab is still selected and the view exists.
                        if (index == mModel.getSelectedCategoryIndex() && mVideosSuperview != null) {
                            showCategoryContent(categoryContent);
                        }
                    }, error -> {
                        // On failure nothing is cached, so the next selection of this tab requests
                        // the content again.
                        AlertHelper.toast(getActivity(), error);
                        hideLoadingProgress();
                    }));
        }
    }

    private void showCategoryContent(CategoryContent content) {
        List<VideoGroupBinder> items = new ArrayList<>();
        // Row order is fixed: featured first if present, then playlists, then one row per channel
        // in content order. Without featured videos the cached holder is dropped so auto-scroll
        // calls find none.
        if (content.hasFeaturedVideos()) {
            items.add(new FeaturedBinder(content.getFeaturedVideos()));
        } else {
            mFeaturedViewHolder = null;
        }
        if (content.hasPlaylists()) {
            items.add(new PlaylistsBinder(content.getPlaylists()));
        }
        for (Channel channel : content.getChannels()) {
            // A dynamic channel is replaced by the channel Channel.getDynamicChannel returns for
            // its type.
            if (channel.isDynamic()) {
                items.add(new ChannelBinder(Channel.getDynamicChannel(channel.type)));
            } else {
                items.add(new ChannelBinder(channel));
            }
        }

        // A new layout manager and adapter are set on each call, so every row is rebuilt from the
        // new binders.
        mVideosSuperview.setLayoutManager(new LinearLayoutManager(getActivity()));
        mVideosSuperview.setAdapter(new VideoGroupAdapter(items.toArray(new VideoGroupBinder[items.size()]), getContext(), mInnerCallbacks));
    }

    /** The featured holder is the one the shown adapter made last, if any. */
    private void updateFeaturedViewHolder() {
        // Leaves the field null when the view is gone or no adapter is set.
        VideoGroupAdapter adapter = mVideosSuperview == null ? null : (VideoGroupAdapter) mVideosSuperview.getAdapter();
        mFeaturedViewHolder = adapter == null ? null : adapter.getFeaturedViewHolder();
    }

    private void startFeaturedAutoScroll() {
        // The holder is looked up again first, since the adapter may have been replaced since the
        // last call.
        updateFeaturedViewHolder();
        DPLog.i("Start featured auto scroll, holder=[%s]", mFeaturedViewHolder);
        if (mFeaturedViewHolder != null) {
            mFeaturedViewHolder.startFeaturedAutoScroll();
        }
    }

    private void cancelFeaturedAutoScroll() {
        updateFeaturedViewHolder();
        DPLog.i("Cancel featured auto scroll, holder=[%s]", mFeaturedViewHolder);
        if (mFeaturedViewHolder != null) {
            mFeaturedViewHolder.cancelFeaturedAutoScroll();
        }
    }

    /**
     * With zero or one category the tab row is hidden and index 0 is loaded directly; otherwise
     * the tabs are rebuilt with one preselected.
     */
    private void showCategories() {
        mCategoriesTabView.clearTabs();
        LayoutInflater inflater = getActivity().getLayoutInflater();
        int count = mModel.getCategoriesCount();
        if (count < 2) {
            mCategoriesTabView.setVisibility(View.GONE);
            mModel.setSelectedCategoryIndex(0);
            showOrRequestCategoryContent(0);

        } else {
            int selectedIndex = 0;
            Category selectedCategory = null;
            Bundle args = getArguments();
            // A category in the arguments wins over the model's selection; the model is also used
            // when the argument lookup yields null.
            if (args != null && args.get(ARG_SELECTED_CATEGORY) != null) {
                selectedCategory = (Category) args.getSerializable(ARG_SELECTED_CATEGORY);
            } else {
                selectedCategory = mModel.getSelectedCategory();
            }
            if (selectedCategory == null) {
                selectedCategory = mModel.getSelectedCategory();
            }

            // Matching is by id. Example: categories with ids a, b and c and a preselected b give
            // selectedIndex 1; with no match, tab 0 is marked selected but the model index is left
            // as it was.
            if (selectedCategory != null) {
                for (int i = 0; i < count; i++) {
                    if (selectedCategory.getId().equals(mModel.getCategoryId(i))) {
                        selectedIndex = i;
                        mModel.setSelectedCategoryIndex(selectedIndex);
                        break;
                    }
                }
            }
            boolean selected;
            // Exactly one tab, the one at selectedIndex, is added as selected, because
            // selectedIndex always lies between 0 and count - 1.
            for (int i = 0; i < count; i++) {
                selected = i == selectedIndex;

                mCategoriesTabView.addTab(inflater, mModel.getCategory(i).getLabel(), i, selected);
            }
        }
    }

    /**
     * The holder records its channel, so a result that arrives after the holder was rebound to
     * another channel only hides the progress and is not shown.
     */
    private void showOrRequestChannel(Channel channel, ShelfViewHolder holder) {
        holder.setChannel(channel);
        holder.setProgressVisible(true);
        disposeOnDetach(mDataRepository.onChannelItemsLoaded(channel)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(videos -> {
                    holder.progress.setVisibility(View.GONE);
                    if (holder.getChannel().equals(channel)) {
                        showVideos(holder, channel, videos);
                    }
                }, error -> {
                    // On error the shelf swaps its spinner for the empty view.
                    DPLog.e(error);
                    holder.setProgressVisible(false);
                    holder.setEmptyViewVisible(true);
                }));
    }

    private void loadMoreVideosIfNeeded(RecyclerView recyclerView, Channel channel) {
        mDataRepository.loadMoreChannelItemsIfNeeded(channel);
    }

    private void showVideos(final ShelfViewHolder vh, final Channel channel, ArrayList<VideoItem> videos) {
        // consider recreate adapter only if it's necessary
        AbstractVideosAdapter videosAdapter = ((AbstractVideosAdapter) vh.videos.getAdapter());
        // Movie and series channels use MoviesAdapter and every other content type uses
        // VideosAdapter. An adapter that already has the right class is kept, so a recycled shelf
        // only gets a new list.
        switch (channel.getContentType()) {
            case "movies":
            case "series":
                if (videosAdapter == null || !(videosAdapter instanceof MoviesAdapter)) {
                    videosAdapter = new MoviesAdapter(channel, mChannelSelectedListener);
                    vh.videos.setAdapter(videosAdapter);
                }
                break;
            default:
                if (videosAdapter == null || !(videosAdapter instanceof VideosAdapter)) {
                    videosAdapter = new VideosAdapter(channel, mInnerCallbacks);
                    vh.videos.setAdapter(videosAdapter);
                }
                break;
        }

        // The list is copied first, so the adapter and the caller do not share one list object.
        videosAdapter.submitList(new ArrayList<>(videos));

        // The second argument is true only for three or more videos: 2 gives false, 3 gives true.
        vh.updateScrollVisibility(false, videos.size() > 2);
        vh.setEmptyViewVisible(videos.isEmpty());
        vh.setProgressVisible(false);
    }

    private void onFeaturedVideoClick(FeaturedVideoItem video) {
        // Movies go to the channel selected listener with the featured item. Other items resolve
        // to a channel and index: a found index selects by position in the loaded list; otherwise
        // episodes are sent alone and other videos together with the channel's list.
        if (video.isMovie()) {
            Channel channel = mModel.getChannel(video);
            mChannelSelectedListener.onMovieSelected(channel, video);
        } else {
            Pair<Channel, Integer> channelIntegerPair = mModel.getChannelWithVideoIndex(video);
            Channel channel = channelIntegerPair.getFirst();
            int selectedIndex = channelIntegerPair.getSecond();
            ArrayList<VideoItem> videos = mModel.getVideos(channel);
            if (selectedIndex >= 0) {
                sendChannelSelected(mModel.getSelectedCategory(), channel, selectedIndex, videos);
            } else {
                if (video.isEpisode()) {
                    sendChannelSelected(mModel.getSelectedCategory(), channel, video);
                } else {
                    sendChannelSelected(mModel.getSelectedCategory(), channel, video, videos);
                }
            }
        }
    }

    private void openVideoInfo(Channel channel, VideoItem video) {
        if (mVideoInfoClickListener != null) {
            mVideoInfoClickListener.onVideoInfoClick(channel, video);
        }
    }

    /**
     * selectedIndex must lie within the channel's loaded videos, or get throws
     * IndexOutOfBoundsException.
     */
    private void openVideoInfo(Channel channel, int selectedIndex) {
        if (mVideoInfoClickListener != null) {
            ArrayList<VideoItem> videos = mModel.getVideos(channel);
            mVideoInfoClickListener.onVideoInfoClick(channel, videos.get(selectedIndex));
        }
    }

    @Override
    protected View getLandActionBarView() {
        return mLandFakeActionBar;
    }

    /**
     * Every visibility change reports the selected category again; sendSelectedCategory acts only
     * while the screen is visible.
     */
    @Override
    protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        sendSelectedCategory();
    }

    private void sendSelectedCategory() {
        Category selectedCategory = mModel.getSelectedCategory();
        // The screen selection carries the category's id and label, and nothing is reported before
        // a category is selected.
        if (isScreenVisible() && selectedCategory != null) {
            setScreenSelection(new ScreenSelection(Screen.DISCOVER_CATEGORY)
                    .setBaseUid(selectedCategory.getId())
                    .setTitle(selectedCategory.getLabel()));
        }
    }
}
