/*
 * Shows one channel's header (title, thumbnail, artwork) and a paged grid of its videos, and
 * passes taps on into the inherited channel-selection flow. The channel comes from the arguments,
 * either as an object or as an id; the id is resolved through the cache and, failing that, through
 * the data repository. bindChannelDetails then builds the grid and subscribes to the channel's
 * item stream, whose lists are pushed into VideosAdapter. Column count and cell size depend on
 * orientation and on whether the channel is a movie or series, and are recomputed on configuration
 * changes. Subscriptions live in a per-view CompositeDisposable that onDestroyView disposes before
 * the views are unbound.
 */
package co.cytero.videoapp.ui.fragment.channeldetails;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import co.cytero.common.cache.ICacheRepository;
import co.cytero.common.data.IDataRepository;
import co.cytero.core.api.model.Channel;
import co.cytero.core.api.model.VideoItem;
import co.cytero.core.util.DPLog;
import co.cytero.core.util.Screen;
import co.cytero.core.util.ScreenSelection;
import co.cytero.videoapp.R;
import co.cytero.videoapp.CyteroApplication;
import co.cytero.videoapp.ui.adapter.SpacesItemDecoration;
import co.cytero.videoapp.ui.fragment.BaseSelectChannelFragment;
import co.cytero.videoapp.ui.util.AlertHelper;
import co.cytero.videoapp.ui.view.CyteroImageView;
import co.cytero.videoapp.util.ImageUtil;
import co.cytero.videoapp.util.LogTags;
import co.cytero.videoapp.util.ScreenUtil;
import co.cytero.videoapp.util.ShareHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

public class ChannelDetailsFragment extends BaseSelectChannelFragment {

    private static final String ARG_CHANNEL_DETAILS = "channel_details";
    private static final String ARG_CHANNEL_ID = "channel_id";

    /**
     * Height-to-width factors used in updateGridLayout: a 540 px wide video cell gets
     * round(303.75) = 304 px, and a 360 px wide movie cell gets round(514.77) = 515 px.
     */
    private static final float MOVIE_ASPECT_RATIO = 1.4299065f;
    private static final float VIDEO_ASPECT_RATIO = 0.5625f;

    /**
     * Columns per orientation for ordinary videos; only landscape and portrait are keys, and
     * updateGridLayout looks the current orientation up here or in MOVIE_COLS.
     */
    private static final Map<Integer, Integer> VIDEO_COLS = new HashMap<Integer, Integer>() {{
        put(Configuration.ORIENTATION_LANDSCAPE, 3);
        put(Configuration.ORIENTATION_PORTRAIT, 2);
    }};

    private static final Map<Integer, Integer> MOVIE_COLS = new HashMap<Integer, Integer>() {{
        put(Configuration.ORIENTATION_LANDSCAPE, 4);
        put(Configuration.ORIENTATION_PORTRAIT, 3);
    }};

    @BindView(R.id.channel_title_container)
    protected View mTitleContainer;

    @BindView(R.id.grid)
    protected RecyclerView mVideosGrid;

    @BindView(R.id.title)
    protected TextView mTitleView;

    @BindView(R.id.thumbnail)
    protected ImageView mThumbView;

    @BindView(R.id.artwork)
    protected CyteroImageView mArtworkView;

    @BindView(R.id.progress)
    protected View mLoadingProgressView;

    @BindView(R.id.fake_action_bar)
    protected View mLandFakeActionBar;

    @Inject
    public IDataRepository mDataRepository;

    @Inject
    public ICacheRepository mCacheRepository;

    private CompositeDisposable mCompositeDisposable;

    private Unbinder mUnbinder = null;

    private Channel mChannelDetails;

    /**
     * Starting column count; replaced from mColsMap on each updateGridLayout call.
     */
    private int mCols = 2;

    private float mItemAspectRatio = VIDEO_ASPECT_RATIO;

    /**
     * Switched to MOVIE_COLS together with mItemAspectRatio in bindChannelDetails for movie and
     * series channels; otherwise the video values stay.
     */
    private Map<Integer, Integer> mColsMap = VIDEO_COLS;

    /**
     * Cell size in pixels, computed in updateGridLayout and handed to each new
     * SpacesItemDecoration; zero until updateGridLayout first runs.
     */
    private int mItemWidth;
    private int mItemHeight;

    /**
     * Passes the whole channel; onCreate checks this key before the id key.
     */
    public static ChannelDetailsFragment newInstance(Channel channel) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_CHANNEL_DETAILS, channel);
        ChannelDetailsFragment fragment = new ChannelDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Passes only an id; onCreate tries the cache, and if that leaves the channel null,
     * onActivityCreated fetches it through requestChannelDetails.
     */
    public static ChannelDetailsFragment newInstance(String uid) {
        Bundle args = new Bundle();
        args.putString(ARG_CHANNEL_ID, uid);
        ChannelDetailsFragment fragment = new ChannelDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Requests more items when fewer than ten lie beyond the last visible one; added in
     * bindChannelDetails and removed in onDestroyView.
     */
    private RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            int lastPosition = getLayoutManager().findLastVisibleItemPosition();

            // Example: 50 items with position 42 last visible leaves 8, below 10, so
            // loadMoreVideos runs, and it runs again on each later state change near the end.
            int itemsLeft = getVideosAdapter().getItemCount() - lastPosition;

            if (itemsLeft < 10) {
                loadMoreVideos();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        // Injection has to come before the id branch below, which reads mCacheRepository.
        CyteroApplication.getInstance().getAppComponent().inject(this);

        if (args != null && args.containsKey(ARG_CHANNEL_DETAILS)) {
            mChannelDetails = (Channel) args.getSerializable(ARG_CHANNEL_DETAILS);
        } else if (args != null && args.containsKey(ARG_CHANNEL_ID)) {
            String channelId = args.getString(ARG_CHANNEL_ID, null);
            mChannelDetails = mCacheRepository.getChannelByUid(channelId);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_channel_details, container, false);

        mUnbinder = ButterKnife.bind(this, view);
        // A fresh container per view: onDestroyView disposes the previous one, and a disposed
        // CompositeDisposable immediately disposes anything added to it afterwards.
        mCompositeDisposable = new CompositeDisposable();

        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        DPLog.checkpoint(LogTags.LIFECYCLE);
        super.onConfigurationChanged(newConfig);
        // Re-lays out the grid and fake action bar for the new orientation; Android only delivers
        // this callback when the host activity handles configuration changes itself.
        adjustOrientation(newConfig.orientation);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the bound views exist; a null channel here means neither
        // argument produced one.
        if (mChannelDetails != null) {
            bindChannelDetails();
        } else {
            requestChannelDetails();
        }
    }

    /**
     * Null until bindChannelDetails sets the adapter, which is why updateGridLayout and
     * onDestroyView check it.
     */
    private VideosAdapter getVideosAdapter() {
        return (VideosAdapter)mVideosGrid.getAdapter();
    }

    private void requestChannelDetails() {
        Bundle args = getArguments();
        // Without an id argument nothing is requested and only the empty layout is shown.
        if (args != null && args.containsKey(ARG_CHANNEL_ID)) {
            showLoadingProgress();
            final String uid = args.getString(ARG_CHANNEL_ID);

            // Tied to the view's disposable, so a response arriving after onDestroyView is
            // dropped rather than bound into unbound views.
            mCompositeDisposable.add(mDataRepository.getChannelDetails(uid)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            channelDetails -> {
                                mChannelDetails = channelDetails;
                                bindChannelDetails();
                            },
                            error -> AlertHelper.toast(getActivity(), R.string.error_request_failed)));
        }
    }

    /**
     * Uses the current mCols and cell size, so its spacing matches the grid only after
     * updateGridLayout has computed them.
     */
    private RecyclerView.ItemDecoration createItemDecoration() {
        return new SpacesItemDecoration(getResources().getDimensionPixelSize(R.dimen.small_margin),
                mCols, mItemWidth, mItemHeight);
    }

    /**
     * Order matters: the layout manager and adapter must be set before requestChannelVideos, since
     * bindVideos pushes into getVideosAdapter(), and adjustOrientation runs last to apply the
     * column count and cell size of the chosen mColsMap.
     */
    private void bindChannelDetails() {
        DPLog.d("Content type: [%s]", mChannelDetails.getContentType());
        if (mChannelDetails == null || mChannelDetails.getContentType() == null) {

        } else if (mChannelDetails.isMovie() || mChannelDetails.isSeries()) {
            // Movie and series channels get MOVIE_COLS and the taller aspect; any other content
            // type keeps the video defaults.
            mColsMap = MOVIE_COLS;
            mItemAspectRatio = MOVIE_ASPECT_RATIO;
        }
        mTitleContainer.setVisibility(View.VISIBLE);
        mTitleView.setText(mChannelDetails.getTitle());

        bindThumb();

        bindArtwork();

        // Built with the current mCols, which adjustOrientation at the end of this method corrects
        // through setSpanCount.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), mCols);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mVideosGrid.setLayoutManager(layoutManager);

        mVideosGrid.setAdapter(new VideosAdapter(mChannelDetails, (index, item) -> {
            // If the cached list holds the same video at the tapped index, the whole list and the
            // index are sent; otherwise only the tapped item. Example: tapping index 5 while the
            // cache holds 3 items takes the single-item branch.
            ArrayList<VideoItem> items = mCacheRepository.getChannelsItems(mChannelDetails.getChannelId());
            if (items.size() > index && items.get(index).uid.equals(item.uid)) {
                sendChannelSelected(null, mChannelDetails, index, items);
            } else {
                sendChannelSelected(null, mChannelDetails, item);
            }
        }));
        mVideosGrid.addItemDecoration(createItemDecoration());
        mVideosGrid.addOnScrollListener(mScrollListener);

        requestChannelVideos();
        adjustOrientation(getResources().getConfiguration().orientation);
    }

    private void bindThumb() {
        if (!mChannelDetails.isThumbnailShown()) {
            mThumbView.setVisibility(View.GONE);
        } else {
            // Falls back to the launcher icon as the default image and center-crops into the view.
            ImageUtil.builder()
                    .setView(mThumbView)
                    .setRawUrl(mChannelDetails.getThumbnail())
                    .setDefaultImageResId(R.mipmap.ic_launcher)
                    .setLogSubject("Channel details thumb")
                    .setTransformationType(ImageUtil.Builder.TransformationType.CENTER_CROP)
                    .show();
        }
    }

    private void bindArtwork() {
        // The artwork is hidden only when both the artwork and the thumbnail flags are off.
        if (!mChannelDetails.isArtworkShown() && !mChannelDetails.isThumbnailShown()) {
            mArtworkView.setVisibility(View.GONE);
        } else {
            mArtworkView.showImage(mChannelDetails.getArtwork());
        }
    }

    @Override
    protected View getLoadingProgressView() {
        return mLoadingProgressView;
    }

    /**
     * Wired to the share view by ChannelDetailsFragment_ViewBinding through a debouncing click
     * listener.
     */
    @OnClick(R.id.share)
    protected void onShareClick() {
        ShareHelper.shareChannelDetails(getActivity(), mChannelDetails);
    }

    @Override
    protected int getAvailableOrientations() {
        return 3;
    }

    private void adjustOrientation(int orientation) {
        updateLandActionBarVisibility(orientation);
        updateGridLayout(orientation);
    }

    private void updateGridLayout(int orientation) {
        // Example: a movie channel in landscape gets 4 columns; on a 1920 px wide screen each cell
        // is 480 px wide and round(480 × 1.4299065) = 686 px tall.
        mCols = mColsMap.get(orientation);
        GridLayoutManager layoutManager = getLayoutManager();
        // Null when the orientation changes before bindChannelDetails has set a layout manager;
        // the sizes below are still computed for later use.
        if (layoutManager != null) {
            layoutManager.setSpanCount(mCols);
        }
        mItemWidth = ScreenUtil.getScreenWidth(getActivity()) / mCols;
        mItemHeight = Math.round(mItemWidth * mItemAspectRatio);

        for (int i = 0; i < mVideosGrid.getItemDecorationCount(); ++i) {
            mVideosGrid.removeItemDecorationAt(i);
        }
        mVideosGrid.addItemDecoration(createItemDecoration());

        VideosAdapter videosAdapter = getVideosAdapter();
        if (videosAdapter != null) {
            videosAdapter.notifyDataSetChanged();
        }
    }

    private void requestChannelVideos() {
        // Progress is hidden on both a list and an error, and each emitted list replaces the
        // adapter's contents through bindVideos.
        showLoadingProgress();
        mCompositeDisposable.add(mDataRepository.onChannelItemsLoaded(mChannelDetails)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        items -> {
                            hideLoadingProgress();
                            bindVideos(items);
                        },
                        error -> {
                            DPLog.e(error);
                            hideLoadingProgress();
                            AlertHelper.toast(getActivity(), R.string.error_request_failed);
                        }
                ));
    }

    @Override
    public void onDestroyView() {
        // Disposing first keeps pending responses from touching views; the adapter callback is
        // cleared so a holder click cannot reach this fragment, and unbind comes last because the
        // steps before it still use mVideosGrid.
        mCompositeDisposable.dispose();
        VideosAdapter videosAdapter = getVideosAdapter();
        if (videosAdapter != null) {
            videosAdapter.clearCallbacks();
        }
        mVideosGrid.removeOnScrollListener(mScrollListener);

        mUnbinder.unbind();
        super.onDestroyView();
    }

    private void bindVideos(ArrayList<VideoItem> items) {
        // Passes a copy, so later changes to the emitted list do not reach the list the adapter
        // holds.
        getVideosAdapter().submitList(new ArrayList<>(items));
    }

    /**
     * Only asks the repository to load more; in this fragment the grid is updated only by the
     * subscription in requestChannelVideos.
     */
    private synchronized void loadMoreVideos() {
        mDataRepository.loadMoreChannelItemsIfNeeded(mChannelDetails);
    }

    @Override
    protected View getLandActionBarView() {
        return mLandFakeActionBar;
    }

    /**
     * Null before bindChannelDetails sets a layout manager.
     */
    private GridLayoutManager getLayoutManager() {
        return (GridLayoutManager) mVideosGrid.getLayoutManager();
    }

    @Override
    protected void onVisibilityChanged(boolean isVisible) {
        super.onVisibilityChanged(isVisible);
        // The screen selection is reported only once channel details exist, keyed by the channel
        // id.
        if (isVisible && mChannelDetails != null) {
            setScreenSelection(new ScreenSelection(Screen.CHANNEL_DETAILS)
                    .setBaseUid(mChannelDetails.getChannelId())
                    .setChannel(mChannelDetails));
        }
    }
}
