/*
 * Shows a queue of videos in a RecyclerView and keeps the current video, its controls and its
 * timeline in step with playback. In portrait the list scrolls vertically, the current item is
 * centred and the other items are shaded a few seconds after scrolling stops. In landscape the
 * list pages horizontally in immersive full screen, and most control and moment logic goes to
 * landscapeBehavior. The current index lives in the shared DataProvider: scroll events, gotoVideo
 * and video completion update it, notify the host activity through Callbacks and ask for more
 * videos near the end of a channel. Playback position and duration arrive through two subjects
 * whose combined values redraw the current holder's timeline. The host must call onCreate, then
 * onCreateView, which binds the views, then onActivityCreated, which casts the activity to its
 * callback interfaces, builds the layout manager and adapter, and applies the orientation setup.
 */
package co.cytero.videoapp.ui.fragment.videos;

import android.annotation.SuppressLint;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import co.cytero.common.analytics.ShareType;
import co.cytero.common.data.IDataRepository;
import co.cytero.core.api.model.Channel;
import co.cytero.core.api.model.Playlist;
import co.cytero.core.api.model.VideoGroup;
import co.cytero.core.api.model.VideoItem;
import co.cytero.core.util.AnalyticsHelper;
import co.cytero.core.util.AppManager;
import co.cytero.core.util.DPLog;
import co.cytero.videoapp.MainActivity;
import co.cytero.videoapp.R;
import co.cytero.videoapp.CyteroApplication;
import co.cytero.videoapp.WelcomeActivity;
import co.cytero.videoapp.data.DataProvider;
import co.cytero.videoapp.data.Session;
import co.cytero.videoapp.playback.PlaybackDestination;
import co.cytero.videoapp.playback.PlaybackManager;
import co.cytero.videoapp.repositories.IPlaybackRepository;
import co.cytero.videoapp.ui.base.BaseFragment;
import co.cytero.videoapp.ui.event.OnMoreVideosNeededListener;
import co.cytero.videoapp.ui.fragment.videos.adapter.BindVideoItemFunction;
import co.cytero.videoapp.ui.fragment.videos.adapter.IBindVideoItemFunction;
import co.cytero.videoapp.ui.fragment.videos.adapter.RateCallbacks;
import co.cytero.videoapp.ui.fragment.videos.adapter.VideoViewCallbacks;
import co.cytero.videoapp.ui.fragment.videos.adapter.VideoViewHolder;
import co.cytero.videoapp.ui.fragment.videos.adapter.VideosAdapter;
import co.cytero.videoapp.ui.util.AlertHelper;
import co.cytero.videoapp.ui.util.ViewUtil;
import co.cytero.videoapp.ui.view.CustomLayoutManager;
import co.cytero.videoapp.ui.view.VideoSurfaceView;
import co.cytero.videoapp.ui.view.WheelListView;
import co.cytero.videoapp.ui.viewmodel.playback.PlaybackControlsViewModel;
import co.cytero.videoapp.util.AnimUtil;
import co.cytero.videoapp.util.AppSettings;
import co.cytero.videoapp.util.FormatUtil;
import co.cytero.videoapp.util.LogTags;
import co.cytero.videoapp.util.PlaybackState;
import co.cytero.videoapp.util.RequestCodes;
import co.cytero.videoapp.util.ScreenUtil;
import co.cytero.videoapp.util.ShareUrlHelper;
import co.cytero.videoapp.viewmodels.VideosViewModel;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class VideosFragment extends BaseFragment implements IVideosFragment {

    protected static final String TAG = "OrientationVideosScreen";

    @Inject
    public IDataRepository mDataRepository;

    @Inject
    public IPlaybackRepository mPlaybackRepository;

    /**
     * Receives configuration changes and video info clicks for this screen.
     */
    VideosScreenController mVideosScreenController;

    /**
     * Scoped to this fragment; lockHiding and unlockHiding keep or release auto-hiding of the
     * controls, and onVideoSelected is called on every selection or orientation setup.
     */
    public PlaybackControlsViewModel mPlaybackControlsViewModel;

    /**
     * Picks how scrollToPosition moves the list: BASE jumps through the RecyclerView, SMOOTH
     * animates through it, MANAGER asks the layout manager directly.
     */
    enum ScrollType {
        BASE,
        SMOOTH,
        MANAGER
    }

    /**
     * Marks that no index is forced or that there is nothing to centre; centerVideo and
     * getCurrentViewIndex compare against it.
     */
    private static final int INDEX_NONE = -1;

    /**
     * The timeline SeekBar counts whole seconds, so milliseconds are divided by this value; 95500
     * ms becomes 95.
     */
    private static final int TIMELINE_FACTOR = 1000;
    private static final long PLAYBACK_TOGGLE_AUTO_HIDE_INTERVAL = TimeUnit.SECONDS.toMillis(3);
    /**
     * 5000 ms from a settled scroll or a playback state change until inactive items are shaded.
     */
    private static final long SHADE_INTERVAL = TimeUnit.SECONDS.toMillis(5);

    /**
     * Assigned only by the adapter through setCurrentVideoViewHolder and may be null, so every use
     * here checks for null first.
     */
    protected VideoViewHolder mCurrentVideoViewHolder;

    /**
     * Applies the adapter's shading of inactive videos on mHandler, either after SHADE_INTERVAL or
     * on the next handler turn; mShadeInactiveVideos holds the value that run() will push into the
     * adapter.
     */
    public class ShadeItemsRunnable implements Runnable {

        private boolean mShadeInactiveVideos = true;

        /**
         * Returns early when the adapter already has the requested state. Otherwise it removes any
         * pending post first, so within one interval only the latest request takes effect.
         */
        public void schedule(boolean shade) {
            if (shade == mVideosAdapter.areInactiveVideosShaded()) {
                DPLog.v("Shading inactive videos is already set to [%b]", shade);
                return;
            }
            cancel();
            DPLog.v("Schedule shade inactive videos: [%b], now [%b]",
                    shade, mShadeInactiveVideos);
            mShadeInactiveVideos = shade;
            mHandler.postDelayed(this, SHADE_INTERVAL);
        }

        private void cancel() {
            DPLog.v("Cancel schedule shade inactive videos");
            mHandler.removeCallbacks(this);
        }

        /**
         * Compares against the pending value, not the adapter's value. A request to shade is
         * ignored in landscape. The change is posted rather than run inline so it happens after
         * the current callback returns.
         */
        public void applyShadeNow(boolean shade) {
            if (mShadeInactiveVideos != shade) {
                if (shade && isLandscape()) {
                    return;
                }
                DPLog.v("applyShadeNow: [%b]", shade);
                mShadeInactiveVideos = shade;
                cancel();
                mHandler.post(this);
            }
        }

        @Override
        public void run() {
            // Stores the value in the adapter, then rebinds only the visible rows with the "shade"
            // payload so that just the shading is redrawn.
            mVideosAdapter.setShadeInactiveVideos(mShadeInactiveVideos);
            notifyVisibleItemsChanged("shade");
        }

    };

    /**
     * Determines if the ad overlay is visible
     */
    protected boolean mIsAdsMode;

    protected Session mSession;
    protected DataProvider mData;
    /**
     * When true, the timeline is hidden, the time text shows the live label, and the forward
     * button and moments panel are left alone.
     */
    protected boolean mIsLiveEvent = false;

    protected Callbacks mCallbacks;
    /**
     * Last value passed to setKeepScreenOn; reapplied to whatever surface is current each time
     * applyKeepScreenOn runs.
     */
    protected boolean mKeepScreenOn = false;
    /**
     * Read from AppSettings in onActivityCreated and handed to the adapter on request.
     */
    protected boolean mShowChannelThumbnails;
    protected boolean mVideoInfoEnabled;

    protected Handler mHandler = new Handler();
    protected ShadeItemsRunnable mShadeItemsRunnable = new ShadeItemsRunnable();

    @BindView(R.id.list)
    protected RecyclerView mRecyclerView;

    /**
     * May be absent from the inflated layout, so it is nullable.
     */
    @Nullable
    @BindView(R.id.moments_wheel)
    protected WheelListView mMomentsWheel;

    @BindView(R.id.progress)
    protected View mLoadingView;

    @BindView(android.R.id.empty)
    protected View mEmptyView;

    @BindView(R.id.no_moments)
    protected View mMomentsEmptyView;

    @BindView(R.id.share_moment)
    protected View mShareMomentButton;

    @Nullable
    @BindView(R.id.right_pane)
    protected View mRightPane;

    private CustomLayoutManager mLayoutManager;
    /**
     * Attached only in landscape so that each horizontal fling stops on a single page;
     * portraitInitialization detaches it.
     */
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    /**
     * Set by gotoVideo in portrait so that getCurrentViewIndex keeps reporting the target while
     * the smooth scroll passes through other items; cleared to INDEX_NONE once the computed index
     * moves away from it.
     */
    private int mForcedCurrentVideoIndex;
    /**
     * Measured once from the first child in centerVideo and cached; all items are assumed to share
     * this height.
     */
    private int mItemHeight;
    private Unbinder mUnbinder;
    /**
     * Height for a 16:9 video on the screen's shorter side, computed in onActivityCreated and read
     * by the adapter through getVideoHeight.
     */
    private int mVideoHeight;
    private BehaviorSubject<Boolean> scheduleHideControls = BehaviorSubject.createDefault(false);

    /**
     * When set, isLandscape reports true regardless of the configuration; onConfigurationChanged
     * clears it.
     */
    private boolean simulateLandscape = false;

    /**
     * Gives the landscape helper the activity as its context and a reference back to this
     * fragment.
     */
    LandscapeBehavior landscapeBehavior = new LandscapeBehavior() {

        @Override
        Context getContext() {
            return VideosFragment.this.getActivity();
        }

        @Override
        VideosFragment getVideosFragment() {
            return VideosFragment.this;
        }

    };

    /**
     * Removed from the handler and nulled by cancelHideTogglePlayback; initializeByOrientation
     * also removes it in landscape.
     */
    private Runnable mHidePlaybackToggleRunnable;

    /**
     * Both subjects start at 0 and are combined in observeTimelineBlock; refreshTimelineBlock()
     * also reads their latest values directly when the timeline must be redrawn without a new
     * emission.
     */
    private BehaviorSubject<Long> mPositionSubject = BehaviorSubject.createDefault(0L);
    private BehaviorSubject<Long> mDurationSubject = BehaviorSubject.createDefault(0L);

    /**
     * Rebuilt by recreateAdapter each time resetAdapter runs, which is on first setup, on a queue
     * clear, or when onVideosUpdate finds no adapter attached.
     */
    protected VideosAdapter mVideosAdapter;

    /**
     * Contains UIDs of the videos that (currently) have requests for data pending
     */
    protected HashSet<String> mLoadingVideoUids = new HashSet<>();

    /**
     * Screen density in dots per inch, e.g. a density of 2.0 gives 320.
     */
    protected int mDpi;

    /**
     * Format string with two placeholders, filled with the current and the total time in
     * refreshTimelineBlock.
     */
    protected String mVideoTimeFormat;
    private VideosViewModel mVideosViewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come first because the repositories are used by the subscriptions and
        // callbacks set up below.
        CyteroApplication.getInstance().getAppComponent().inject(this);

        mPlaybackControlsViewModel = ViewModelProviders.of(this).get(PlaybackControlsViewModel.class);

        // Reacts to the view model's auto-hide event by hiding the controls, hiding the moments
        // panel unless the video is live, and in landscape hiding the action bar buttons. That
        // last step requires the activity to implement LandscapeCallbacks. The subscription is
        // disposed on detach.
        disposeOnDetach(
                mPlaybackControlsViewModel.onAutoHideControlsRequired()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(event -> {
                            landscapeBehavior.mModel.setControlsVisible(false);
                            changePlaybackVisibility(false, true);
                            if (!mIsLiveEvent) {
                                landscapeBehavior.setMomentsPanelVisibility(false, true);
                            }
                            if (isLandscape()) {
                                ((LandscapeCallbacks) (getActivity())).onChangeActionBarButtonsVisibilityAnimated(false, false);
                            }
                        }));

        // The shared queue and current index that every method here reads and writes.
        mData = DataProvider.getInstance();
        mVideosScreenController = new VideosScreenController(this);
    }

    public boolean isAdsMode() {
        return mIsAdsMode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        DPLog.checkpoint(LogTags.LIFECYCLE);
        View v = inflater.inflate(R.layout.fragment_videos, container, false);
        // Binds the @BindView fields and @OnClick handlers, so none of the view fields can be used
        // before this runs.
        mUnbinder = ButterKnife.bind(this, v);
        return v;
    }

    /**
     * Switches the list to horizontal paging, jumps through the layout manager to the current
     * index, enters immersive full screen and removes the bottom padding used in portrait.
     * Controls are enabled only when no ad is showing.
     */
    protected void landscapeInitialization(boolean fragmentActive) {
        ((CustomLayoutManager) mRecyclerView.getLayoutManager()).setOrientation(
                LinearLayoutManager.HORIZONTAL);
        scrollToPosition(mData.getCurrentVideoIndex(), ScrollType.MANAGER);
        snapHelper.attachToRecyclerView(mRecyclerView);
        getActivity().getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN
        );
        mRecyclerView.setPadding(0, 0, 0, 0);
        if (!isAdsMode()) {
            enableVideoControls(true);
        }
    }

    @Override
    public void enableVideoControls(boolean send) {
        if (isLandscape()) {
            mPlaybackControlsViewModel.unlockHiding();
            landscapeBehavior.enableVideoControlsBehavior(send);
        }
    }

    @Override
    public void disableVideoControls() {
        if (isLandscape()) {
            mPlaybackControlsViewModel.lockHiding();
            landscapeBehavior.disableVideoControlsBehavior();
        }
    }

    @SuppressLint("WrongConstant")
    protected void initializeByOrientation(boolean updatePlayback, boolean fragmentActive) {
        if (isLandscape()) {
            mShadeItemsRunnable.cancel();
            landscapeInitialization(fragmentActive);
        } else {
            portraitInitialization(fragmentActive);
            hideLandscapeViews();
        }
        // set proper layout manager depending on video type (movie or series)
        checkVideoContentType();

        if (updatePlayback && fragmentActive && mCallbacks != null) {
            mCallbacks.onPlaybackStateUpdateNeeded();
        }
        if (mCurrentVideoViewHolder != null) {
            mCurrentVideoViewHolder.refreshByOrientation();
        }

        refreshTimelineBlock();

        if (isLandscape() && updatePlayback && fragmentActive) {
            landscapeBehavior.onCurrentVideoIndexChanged(mData.getCurrentVideoIndex(), true);
        }

        mPlaybackControlsViewModel.onVideoSelected();
        if (mHidePlaybackToggleRunnable != null && isLandscape()) {
            mHandler.removeCallbacks(mHidePlaybackToggleRunnable);
        }
    }

    /**
     * Used both when leaving landscape and when the info screen becomes active, so controls,
     * tutorial and progress never stay on top of it.
     */
    private void hideLandscapeViews() {
        landscapeBehavior.setPlaybackControlsVisibility(View.GONE);
        landscapeBehavior.cancelTutorial();
        hideLoadingProgress();
    }

    protected void setupEvents() {
        // Scroll changes are ignored while the container is hidden. When scrolling settles, the
        // index is recomputed and portrait shading is scheduled. Any other scroll state removes
        // the shading at once in portrait, so every item is clear while the list moves.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                if (!getContainerVisibility()) {
                    return;
                }

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    onCurrentVideoIndexChanged(getCurrentViewIndex());
                    if (!isLandscape()) {
                        mShadeItemsRunnable.schedule(true);
                    }
                } else if (!isLandscape()) {
                    mShadeItemsRunnable.applyShadeNow(false);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Ignores callbacks with no movement along the list's axis: dx in landscape, dy in
                // portrait.
                super.onScrolled(recyclerView, dx, dy);

                if (isLandscape() && dx == 0) {
                    return;
                } else if (!isLandscape() && dy == 0) {
                    return;
                }

                final int currentVideoIndex = getCurrentVideoIndex();
                final int newVideoIndex = getCurrentViewIndex();
                if (newVideoIndex != currentVideoIndex) {
                    DPLog.vt(LogTags.PLAYBACK, "New index: [%d], current index [%d], scroll state [%s]",
                            newVideoIndex, currentVideoIndex, recyclerView.getScrollState());
                    // Only a change that happens while the list is idle is committed here, such as
                    // a jump made by scrollToPosition. The current video is stopped before the
                    // index moves, and changes during a drag wait for the idle state in
                    // onScrollStateChanged.
                    if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                        if (mCallbacks != null) {
                            mCallbacks.onStopCurrentVideoNeeded();
                        }
                        onCurrentVideoIndexChanged(newVideoIndex);
                    }
                }
            }
        });
        landscapeBehavior.setupEvents();
    }

    @Override
    public void onVideoUpdated() {
        if (isLandscape()) {
            landscapeBehavior.bindVideoInfo(mData.getCurrentVideo());
        }
    }

    @OnClick(R.id.share_moment)
    protected void showShareMoment() {
        landscapeBehavior.showShareMomentBehavior();
    }

    @OnClick(R.id.add_moment)
    protected void showAddMoment() {
        landscapeBehavior.showAddMomentBehavior();
    }

    /**
     * Ignored while the player is preparing. When playing locally, the thumbnail is hidden first
     * so that the surface shows once playback resumes; the toggle itself is done by the activity.
     */
    void onTooglePLaybackClicked() {
        final PlaybackState playbackState = getPlaybackState();
        if (playbackState == PlaybackState.PREPARING) {
            return;
        }
        if (mPlaybackRepository.isPlayingLocally() && mCurrentVideoViewHolder != null) {
            mCurrentVideoViewHolder.setVideoThumbVisibility(false);
        }
        if (mCallbacks != null) {
            mCallbacks.onToggleVideoClick();
        }
    }

    /**
     * In portrait a null argument toggles the overlay from the timeline's current visibility. In
     * both orientations the view model is told about the click so it can restart its auto-hide
     * timing.
     */
    protected void onVideoContainerClicked() {
        if (isLandscape()) {
            landscapeBehavior.onVideoContainerClickedBehavior();
        } else {
            changePlaybackVisibility(null, true);
        }
        mPlaybackControlsViewModel.onSurfaceClicked();
    }

    /**
     * @param position to determine if this view holder is relevant anymore or may already be reused
     */
    protected void bindLandscapeItem(VideoItem videoItem, VideoViewHolder holder, int position) {
        // Acts only for the current index in landscape. The binder's isLandscape asks the fragment
        // at bind time, so a rotation that happens before the info arrives is still seen.
        if (isLandscape() && mData.isCurrentIndex(position)) {
            landscapeBehavior.onVideoSelected(videoItem, false);
            requestVideoInfoIfNeeded(position, new BindVideoItemFunction(position, holder) {
                @Override
                protected boolean isLandscape() {
                    return VideosFragment.this.isLandscape();
                }
            });
            holder.updateThumbVisibility(getPlaybackDestination(), getPlaybackState());
            mPlaybackControlsViewModel.onVideoSelected();
        }
    }

    @SuppressLint("WrongConstant")
    protected void portraitInitialization(boolean fragmentActive) {
        ((CustomLayoutManager) mRecyclerView.getLayoutManager()).setOrientation(
                LinearLayoutManager.VERTICAL);
        mRecyclerView.post(() -> centerVideo(mData.getCurrentVideoIndex(), ScrollType.BASE));
        snapHelper.attachToRecyclerView(null);
        getActivity().getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_VISIBLE
        );
        final int width = ScreenUtil.getScreenWidth(getActivity());
        mRecyclerView.setPadding(0, 0, 0, width / 2);

        // Posted so that the rebind happens after the pending layout; notifyVisibleItemsChanged
        // would skip it while a layout is being computed.
        mHandler.post(() -> notifyVisibleItemsChanged("shade_and_playback"));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mVideosScreenController.onConfigurationChanged(newConfig);
        // A real configuration now decides the orientation, so the simulated landscape flag is
        // dropped before setup runs again with a playback update.
        simulateLandscape = false;
        initializeByOrientation(true, isActive());
    }

    private int getActivePosition() {
        final CustomLayoutManager layoutManager = (CustomLayoutManager) mRecyclerView.getLayoutManager();
        int position = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (position == RecyclerView.NO_POSITION) {
            position = layoutManager.findFirstVisibleItemPosition();
        }
        return position;
    }

    @Override
    @SuppressLint("WrongConstant")
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        DPLog.checkpoint(LogTags.LIFECYCLE);
        // The landscape hook runs before super.onActivityCreated.
        landscapeBehavior.onActivityCreatedBahavior();
        super.onActivityCreated(savedInstanceState);
        DPLog.it(LogTags.LIFECYCLE, "onActivityCreated [%s]", DPLog.asString(this));

        FragmentActivity activity = getActivity();
        // The activity must implement both Callbacks and OnMoreVideosNeededListener, or these
        // casts throw ClassCastException; onDetach clears both references.
        mCallbacks = (Callbacks) activity;
        mOnMoreVideosNeededListener = (OnMoreVideosNeededListener) activity;
        // Scoped to the activity rather than to this fragment, so its info-active state is shared
        // with whatever else the activity hosts.
        mVideosViewModel = ViewModelProviders.of(activity).get(VideosViewModel.class);

        disposeOnDetach(
                mVideosViewModel.onInfoActiveState().subscribe(isActive -> {
                    if (isActive != null && isActive) {
                        hideLandscapeViews();
                    }
                })
        );

        observeTimelineBlock();

        mSession = Session.getInstance();
        mVideoTimeFormat = getString(R.string.video_time_format);

        if (savedInstanceState == null) {
            // Computed only on a fresh start; after a restore the field keeps its default of 0.
            mDpi = (int) (getResources().getDisplayMetrics().density * 160);
            DPLog.d("Device screen density: [%s]", mDpi);
        }

        mLayoutManager = new CustomLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        RecyclerView.ItemAnimator animator = mRecyclerView.getItemAnimator();
        // Turning off change animations stops payload rebinds such as "shade" or "rate" from
        // cross-fading the whole item.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }

        final int width = ScreenUtil.getScreenWidth(getActivity());
        final int height = ScreenUtil.getScreenHeight(getActivity());

        // will save min side of the screen
        final int minSide = width > height ? height : width;
        mVideoHeight = (minSide * 9) / 16;

        // The adapter must exist before checkVideoContentType reads its data. The initial scroll
        // is posted so it runs after the first layout pass.
        resetAdapter();
        checkVideoContentType();
        mRecyclerView.setLayoutManager(mLayoutManager);
        DPLog.d("Init scroll position: [%s]", mData.getCurrentVideoIndex());
        mHandler.post(() -> scrollToPosition(mData.getCurrentVideoIndex(), ScrollType.BASE));
        requireMoreVideosIfNeeded(mData.getCurrentVideoIndex());

        // No playback update is requested on first setup; onStart asks the activity for one.
        initializeByOrientation(false, isActive());
        setupEvents();
        mShowChannelThumbnails = AppSettings.getShowChannelThumbnails(getActivity());
        mVideoInfoEnabled = AppSettings.isVideoInfoEnabled();
    }

    private void resetAdapter() {
        recreateAdapter();
        mRecyclerView.setAdapter(mVideosAdapter);
    }

    @Override
    public void setSimulateLandscape(boolean simulateLandscape) {
        this.simulateLandscape = simulateLandscape;
    }

    /**
     * Checks if the current screen orientation is landscape (based on configuration values)
     */
    protected boolean isLandscape() {
        // The simulated flag takes precedence over the real configuration.
        return simulateLandscape || Configuration.ORIENTATION_LANDSCAPE == getResources()
                .getConfiguration().orientation;
    }

    @Override
    public void onStart() {
        DPLog.checkpoint(LogTags.LIFECYCLE);
        super.onStart();
        DPLog.it(LogTags.LIFECYCLE, "onStart [%s]", DPLog.asString(this));

        if (mCallbacks != null) {
            // Asks the activity to push the current playback state again and rebinds every item so
            // that holders show it.
            mCallbacks.onPlaybackStateUpdateNeeded();
        }

        if (mVideosAdapter != null) {
            mVideosAdapter.notifyItemRangeChanged(0, mVideosAdapter.getItemCount());
        }

        if (isLandscape()) {
            mCallbacks.onVideoFragmentStarted();
        }
    }

    @Override
    public void onResume() {
        DPLog.checkpoint(LogTags.LIFECYCLE);
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        DPLog.it(LogTags.LIFECYCLE, "onPause [%s]", DPLog.asString(this));
        if (isLandscape()) {
            landscapeBehavior.onPauseBehavior();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        DPLog.it(LogTags.LIFECYCLE, "onStop [%s]", DPLog.asString(this));
    }

    @Override
    public void onDetach() {
        DPLog.it(LogTags.LIFECYCLE, "onDetach [%s]", DPLog.asString(this));
        // Drops the activity references, so later adapter callbacks and requests for more videos
        // become no-ops where they check for null.
        super.onDetach();
        mCallbacks = null;
        mOnMoreVideosNeededListener = null;

        if (isLandscape()) {
            landscapeBehavior.onDetachBehavior();
        }
    }

    /**
     * Returns null once the fragment is detached; a non-null activity is assumed to be
     * MainActivity.
     */
    protected PlaybackManager getPlaybackManager() {
        final MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            return activity.getPlaybackManager();
        }
        return null;
    }

    protected PlaybackDestination getPlaybackDestination() {
        // Reads the repository's latest value synchronously rather than subscribing.
        return mPlaybackRepository.getPlaybackDestination().getValue();
    }

    protected String getCastingDeviceName() {
        final PlaybackManager playbackManager = getPlaybackManager();
        if (playbackManager != null) {
            return playbackManager.getCastingDeviceName();
        }
        return null;
    }

    @Override
    public void setKeepScreenOn(boolean keepScreenOn) {
        mKeepScreenOn = keepScreenOn;
        applyKeepScreenOn();
    }

    /**
     * Only the current video's surface gets the flag. The adapter reaches this through its
     * applyKeepScreenOn override.
     */
    protected void applyKeepScreenOn() {
        View view = getCurrentVideoView();
        if (view != null) {
            DPLog.it(LogTags.PLAYBACK, "Keep screen on: [%s]", mKeepScreenOn);
            view.setKeepScreenOn(mKeepScreenOn);
        }
    }

    @Override
    public void setAdsMode(boolean adsMode) {
        mIsAdsMode = adsMode;
        if (isAdded()) {
            onAdsModeChanged();
        }
    }

    @Override
    public void setLoadingProgressVisible(boolean visible, boolean playbackCompleted) {
        if (visible) {
            showItemLoadingProgress(playbackCompleted);
        } else {
            hideItemLoadingProgress();
        }
    }

    /**
     * The timeline is hidden during loading unless playback has just completed. The spinner fades
     * in in landscape and appears at once in portrait.
     */
    private void showItemLoadingProgress(boolean playbackCompleted) {
        if (mCurrentVideoViewHolder != null && !playbackCompleted) {
            mCurrentVideoViewHolder.timeline.setVisibility(View.INVISIBLE);
        }
        if (isLandscape()) {
            if (mCurrentVideoViewHolder != null) {
                AnimUtil.showWithFade(mCurrentVideoViewHolder.progress);
            }
        } else {
            if (mCurrentVideoViewHolder != null) {
                mCurrentVideoViewHolder.progress.setVisibility(View.VISIBLE);
            }
        }
    }

    private void hideItemLoadingProgress() {
        hideLoadingProgress();
        if (mCurrentVideoViewHolder != null) {
            mCurrentVideoViewHolder.progress.setVisibility(View.GONE);
        }
    }

    /**
     * @param positionStart specified that content was added to the beginning of the current list
     * @param itemCount current number of items
     * @param scrollPosition position to scroll to after this update (will be equal to the {@link
     * #getCurrentVideoIndex()} but may be different in the case of list changes)
     */
    @Override
    public void onVideosUpdate(int positionStart, int itemCount, int scrollPosition) {
        if (isAdded()) {
            boolean fullRefresh = (positionStart == 0);

            if (mVideosAdapter != null && mRecyclerView.getAdapter() != null && !fullRefresh) {
                // update only
                mVideosAdapter.notifyItemRangeChanged(positionStart, itemCount);
            } else {
                if (mVideosAdapter != null && mRecyclerView.getAdapter() != null && fullRefresh) {
                    // call data set changed to rebind which will update timelines
                    mVideosAdapter.notifyDataSetChanged();
                } else {
                    resetAdapter();
                }
                postScrollToPosition(scrollPosition, ScrollType.BASE);
                requireMoreVideosIfNeeded(scrollPosition);
            }

            // Runs after every branch, so the empty view and the loading progress always reflect
            // the new count.
            mEmptyView.setVisibility(mVideosAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            hideLoadingProgress();
            PlaybackManager playbackManager = getPlaybackManager();
            if (playbackManager != null) {
                // Redraws the timeline from the playback manager's own position and duration,
                // because the rebinds above may have replaced the holder that showed it.
                refreshPositionWithDuration(playbackManager.getCurrentPosition(), playbackManager.getCurrentDuration());
            }
        } else {
            DPLog.w("Fragment not added");
        }
    }

    /**
     * Shows or hides the title text and timeline depending on the nullable param
     */
    public void changePlaybackVisibility(Boolean visible, boolean animate) {
        // A null visible flag is resolved from the timeline, e.g. a visible timeline means hide.
        // When animated, showing skips the top gradient and share button in landscape and skips
        // forward and timeline for live video. Hiding animates in landscape but in portrait hides
        // only the top gradient, share button, gradient and timeline at once. Without animation
        // the portrait toggle, time text and forward button stay visible even when hidden is
        // requested.
        if (mCurrentVideoViewHolder != null) {
            if (visible == null) {
                visible = mCurrentVideoViewHolder.timeline.getVisibility() != View.VISIBLE;
            }
            if (animate) {
                if (visible) {
                    if (!isLandscape()) {
                        AnimUtil.show(mCurrentVideoViewHolder.topGradient, R.anim.slide_in_down);
                        AnimUtil.show(mCurrentVideoViewHolder.shareVideoButton, R.anim.slide_in_down);
                    }
                    AnimUtil.show(mCurrentVideoViewHolder.controlsGradient, R.anim.slide_in_up);
                    AnimUtil.show(mCurrentVideoViewHolder.togglePlayback, R.anim.slide_in_up);
                    AnimUtil.show(mCurrentVideoViewHolder.timeText, R.anim.slide_in_up);
                    if (!mIsLiveEvent) {
                        AnimUtil.show(mCurrentVideoViewHolder.forward15Button, R.anim.slide_in_up);
                        AnimUtil.show(mCurrentVideoViewHolder.timeline, R.anim.slide_in_up);
                    }
                } else {
                    if (isLandscape()) {
                        AnimUtil.makeInvisible(mCurrentVideoViewHolder.controlsGradient, R.anim.slide_out_down);
                        AnimUtil.makeInvisible(mCurrentVideoViewHolder.togglePlayback, R.anim.slide_out_down);
                        AnimUtil.makeInvisible(mCurrentVideoViewHolder.timeText, R.anim.slide_out_down);
                        AnimUtil.makeInvisible(mCurrentVideoViewHolder.forward15Button, R.anim.slide_out_down);
                    }
                    if (isLandscape()) {
                        AnimUtil.makeInvisible(mCurrentVideoViewHolder.timeline, R.anim.slide_out_down);
                    } else {
                        mCurrentVideoViewHolder.topGradient.setVisibility(View.INVISIBLE);
                        mCurrentVideoViewHolder.shareVideoButton.setVisibility(View.INVISIBLE);
                        mCurrentVideoViewHolder.controlsGradient.setVisibility(View.INVISIBLE);
                        mCurrentVideoViewHolder.timeline.setVisibility(View.INVISIBLE);
                    }

                }
            } else {
                mCurrentVideoViewHolder.topGradient.setVisibility(
                        visible && !isLandscape() ? View.VISIBLE : View.INVISIBLE
                );
                mCurrentVideoViewHolder.shareVideoButton.setVisibility(
                        visible && !isLandscape() ? View.VISIBLE : View.INVISIBLE
                );
                mCurrentVideoViewHolder.controlsGradient.setVisibility(
                        visible ? View.VISIBLE : View.INVISIBLE
                );
                mCurrentVideoViewHolder.togglePlayback.setVisibility(
                        visible || !isLandscape() ? View.VISIBLE : View.INVISIBLE
                );
                mCurrentVideoViewHolder.timeText.setVisibility(
                        visible || !isLandscape() ? View.VISIBLE : View.INVISIBLE
                );
                mCurrentVideoViewHolder.forward15Button.setVisibility(
                        visible && !mIsLiveEvent || !isLandscape() ? View.VISIBLE : View.INVISIBLE
                );
                mCurrentVideoViewHolder.timeline.setVisibility(
                        !visible || mIsLiveEvent ? View.INVISIBLE : View.VISIBLE
                );
            }
        }
    }

    private void scrollToPosition(int position, ScrollType type) {
        // The custom layout manager is told to ignore its scroll rules before every programmatic
        // scroll.
        mLayoutManager.setIgnoreScrollRules(true);
        switch (type) {
            case BASE:
                mRecyclerView.scrollToPosition(position);
                break;
            case SMOOTH:
                mRecyclerView.smoothScrollToPosition(position);
                break;
            case MANAGER:
                mLayoutManager.scrollToPosition(position);
                break;
        }
    }

    /**
     * Posted so the scroll runs after any pending layout. Landscape scrolls straight to the
     * position, while portrait centres the item using the same scroll type.
     */
    private void postScrollToPosition(final int position, ScrollType type) {
        if (isLandscape()) {
            mRecyclerView.post(() -> scrollToPosition(position, type));
        } else {
            mRecyclerView.post(() -> centerVideo(position, type));
        }
    }

    @Override
    public void updateCastingMessage(boolean shadeVideo) {
        if (mCurrentVideoViewHolder != null) {
            // The first argument is always true; only the shading of the video varies.
            mCurrentVideoViewHolder.updateCastingMessage(true, shadeVideo);
        }
    }

    @Override
    public void onPlaybackStateChanged(PlaybackDestination destination, PlaybackState playbackState) {
        DPLog.d("Update for playback state [%s]", playbackState);
        if (mCurrentVideoViewHolder != null) {
            // Controls stay hidden while the player is preparing and appear for any other state.
            changePlaybackVisibility(playbackState != PlaybackState.PREPARING, false);
            mCurrentVideoViewHolder.updateTogglePlaybackImage(playbackState.isPlaying());
        }
        // In landscape the thumbnail follows the destination and state, and the spinner is hidden
        // for remote playback. In portrait remote playback keeps the thumbnail and hides the
        // spinner, while local playback shows the thumbnail only before playback starts. Shading
        // is then rescheduled.
        if (isLandscape()) {
            VideoViewHolder holder = getCurrentViewHolder();
            if (holder != null) {
                holder.updateThumbVisibility(destination, playbackState);
                if (destination != PlaybackDestination.LOCAL) {
                    hideItemLoadingProgress();
                }
            } else {
                DPLog.w("No view holder to update");
            }
        } else {
            if (mCurrentVideoViewHolder != null) {
                if (destination != PlaybackDestination.LOCAL) {
                    mCurrentVideoViewHolder.progress.setVisibility(View.GONE);
                    mCurrentVideoViewHolder.setVideoThumbVisibility(true);
                } else {
                    mCurrentVideoViewHolder.setVideoThumbVisibility(playbackState.isNotStarted());
                }
                if (!playbackState.isPlaying()) {
                    cancelHideTogglePlayback();
                }
                mShadeItemsRunnable.schedule(true);
            } else {
                DPLog.e("Current video view holder is null");
            }
        }
    }

    @Override
    public void onVideoPrepared() {
        // The thumbnail is hidden only when the prepared video plays on this device; remote
        // playback keeps it showing.
        if (mCurrentVideoViewHolder != null && mPlaybackRepository.isPlayingLocally()) {
            mCurrentVideoViewHolder.setVideoThumbVisibility(false);
        }
        if (isLandscape()) {
            landscapeBehavior.scheduleTutorialIfNeeded();
        }
    }

    @Override
    public void gotoVideo(int position) {
        // The scroll is animated and posted. In portrait the target is forced as current and the
        // shading is removed, and the index is switched at once rather than waiting for the scroll
        // to settle.
        postScrollToPosition(position, ScrollType.SMOOTH);
        if (!isLandscape()) { // Inactive videos are not shaded in landscape mode
            mForcedCurrentVideoIndex = position;
            mVideosAdapter.setShadeInactiveVideos(false);
            onCurrentVideoIndexChanged(mForcedCurrentVideoIndex);
            // Notifying the adapter during a layout or animation would throw, so the full rebind
            // is skipped then; the index change above has already rebound the visible rows.
            if (mRecyclerView.isAnimating() || mRecyclerView.isComputingLayout()) {
                return;
            }

            mVideosAdapter.notifyDataSetChanged();

        }
    }

    @Override
    public void onVideoCompleted() {
        final VideoItem currentVideo = mData.getCurrentVideo();
        if (currentVideo != null) {
            // if this item is the last - close the page
            if (mData.isEndOfQueue() || currentVideo.isLiveEvent()) {
                getActivity().onBackPressed();
            } else {
                final int newPosition = mData.getCurrentVideoIndex() + 1;
                DPLog.dt(LogTags.PLAYBACK, "Auto switch to item [%d]", newPosition);
                gotoVideo(newPosition);
            }
        }
    }

    @Override
    public View getCurrentVideoView() {
        // Null until the adapter has bound a current item.
        return mCurrentVideoViewHolder != null ? mCurrentVideoViewHolder.videoSurface : null;
    }

    @Override
    public ViewGroup getCurrentAdsContainer() {
        return mCurrentVideoViewHolder != null ? mCurrentVideoViewHolder.adsContainer : null;
    }

    /**
     * Rebinds the visible items with the "ads_mode" payload. In landscape an ad hides the controls
     * and locks them. When the ad ends, the controls are enabled again without sending, so no send
     * happens as a result of the ad ending.
     */
    public void onAdsModeChanged() {
        notifyVisibleItemsChanged("ads_mode");
        if (isLandscape()) {
            if (mIsAdsMode) {
                landscapeBehavior.setPlaybackControlsVisibility(View.GONE);
                disableVideoControls();
            } else {
                landscapeBehavior.enableVideoControlsBehavior(false);
            }
        }
    }

    /**
     * Center a item in the list (only when the list scrolls)
     *
     * @param index initial item (and current index)
     */
    final void centerVideo(int index, ScrollType scrollType) {
        // Indexes beyond the item count are ignored, as is INDEX_NONE.
        if (index == INDEX_NONE || index > mRecyclerView.getAdapter().getItemCount()) {
            return;
        }
        DPLog.dtrace(4, "Centering video [%d]", index);

        if (index == 0) {
            scrollToPosition(0, scrollType);
            return;
        }

        // The height is cached from the first child. If there are no children yet, the list falls
        // back to the top rather than guessing.
        if (mItemHeight <= 0) {
            final View child = mRecyclerView.getChildAt(0);
            if (child == null) {
                scrollToPosition(0, scrollType); // presumably safe option
                return;
            }
            mItemHeight = child.getMeasuredHeight();
        }

        final int currentScrollPosition = mRecyclerView.computeVerticalScrollOffset();
        // Places the item's top so that it sits in the middle of the list. E.g. with items 400
        // high, a list 1600 high and index 3, the target is 1200 - 600 = 600, and dy is that minus
        // the current offset.
        final int targetScrollPosition = mItemHeight * index -
                (mRecyclerView.getMeasuredHeight() - mItemHeight) / 2;

        int dy = targetScrollPosition - currentScrollPosition;

        DPLog.d("Current scroll position: [%d], item height: [%d], target offset [%d], dy=[%d]", currentScrollPosition, mItemHeight, targetScrollPosition, dy);

        mRecyclerView.smoothScrollBy(0, dy);
    }

    /**
     * @param index new current index that may be different from the old one
     */
    @SuppressLint("WrongConstant")
    protected void onCurrentVideoIndexChanged(int index) {
        // Landscape hands the change to landscapeBehavior. Portrait acts only on a real change:
        // the timeline is reset to 0 so the old video's progress does not show, the index is
        // stored, the visible rows are rebound, the activity is told and more videos may be
        // requested. The auto-hide timer is restarted in every case.
        if (isLandscape()) {
            landscapeBehavior.onCurrentVideoIndexChanged(index, false);
        } else {
            final int oldIndex = mData.getCurrentVideoIndex();
            DPLog.dt(LogTags.PLAYBACK, "Change current video index: %s -> %s", oldIndex, index);
            if (oldIndex != index) {
                refreshPositionWithDuration(0, 0);
                mData.setCurrentVideoIndex(index);
                notifyVisibleItemsChanged("shade_and_playback");
                if (mCallbacks != null) {
                    mCallbacks.onCurrentVideoChanged(index);
                }
                requireMoreVideosIfNeeded(index);
            }
        }

        mPlaybackControlsViewModel.onVideoSelected();
    }

    private void requireMoreVideosIfNeeded(int index) {
        // Only applies when a channel that is not a movie is selected, and only within the last
        // ten items, e.g. with 50 items an index of 41 or more. It fires on every call that meets
        // the condition.
        if (mOnMoreVideosNeededListener != null && mData.isChannelSelected() &&
                !mData.isMovieSelected() && index > mVideosAdapter.getItemCount() - 10) {
            mOnMoreVideosNeededListener.onMoreVideosNeeded();
        }
    }

    protected void notifyVisibleItemsChanged(String payload) {
        if (mLayoutManager == null || mRecyclerView == null) {
            return;
        }
        final int first = mLayoutManager.findFirstVisibleItemPosition();
        // E.g. first 3 with 2 children gives last 5 and a range of 3 positions starting at 3.
        final int last = first + mRecyclerView.getChildCount();
        DPLog.d("Visible items: (%d - %d), payload [%s]", first, last, payload);

        // The update is dropped rather than deferred, so a caller that needs it must trigger it
        // again later.
        if (mRecyclerView.isComputingLayout() || mRecyclerView.isAnimating()) {
            // Cannot call this method while RecyclerView is computing a layout or scrolling
            return;
        }
        mVideosAdapter.notifyItemRangeChanged(first, last - first + 1, payload);
    }

    private void rate(VideoItem videoItem, boolean like, VideoViewHolder holder) {
        // Sends a like or dislike through the repository; the outcome is not handled here, and
        // unrate passes false for the second argument of the same call.
        disposeOnDetach(mDataRepository.changeRate(videoItem, true, like)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        rateResponse -> {
                        },
                        error -> {
                        }
                ));
    }

    /**
     * Requests current list view index
     */
    protected int getCurrentViewIndex() {
        // Takes the first visible position and moves one forward if that child's top is above the
        // list. A forced index wins while it matches that candidate. A candidate that equals the
        // current index is kept. Otherwise the candidate is used only when more of the first child
        // is hidden than shown, e.g. top -300 and bottom 100 gives the next item, while top -50
        // and bottom 350 keeps the first.
        final int newIndex = mLayoutManager.findFirstVisibleItemPosition();
        final View child = mRecyclerView.getChildAt(0);
        if (child == null) {
            DPLog.w("First item in RecyclerView is null");
        }
        final int top = child == null ? 0 : child.getTop();
        final int bottom = child == null ? 0 : child.getBottom();

        int potentialNewCurrentIndex = (top < 0) ? newIndex + 1 : newIndex;

        if (mForcedCurrentVideoIndex != INDEX_NONE) {
            if ((potentialNewCurrentIndex == mForcedCurrentVideoIndex)) {
                return mForcedCurrentVideoIndex;
            } else {
                mForcedCurrentVideoIndex = INDEX_NONE;
            }
        }

        if (potentialNewCurrentIndex == getCurrentVideoIndex()) {
            return potentialNewCurrentIndex;
        }

        if (Math.abs(top) > Math.abs(bottom)) {
            return potentialNewCurrentIndex;
        } else {
            return newIndex;
        }

    }

    /**
     * Cancels the scheduled hiding of the toggle playback button
     */
    private void cancelHideTogglePlayback() {
        if (mHidePlaybackToggleRunnable != null) {
            mHandler.removeCallbacks(mHidePlaybackToggleRunnable);
            // Nulling the field lets later checks in initializeByOrientation skip the removal.
            mHidePlaybackToggleRunnable = null;
        }
    }

    /**
     * May be {@code null}
     */
    public VideoViewHolder getCurrentViewHolder() {
        return mCurrentVideoViewHolder;
    }

    /**
     * Sets layout manager depending on content type (series/tv shows or others)
     */
    private void checkVideoContentType() {
        // A missing adapter, data set or channel counts as neither movie nor series.
        if (mVideosAdapter != null && mVideosAdapter.getData() != null && mVideosAdapter.getData().getChannel() != null &&
                (mVideosAdapter.getData().getChannel().isMovie() || mVideosAdapter.getData().getChannel().isSeries())) {
            mLayoutManager.setContentMovieOrSeries(true);
        } else {
            mLayoutManager.setContentMovieOrSeries(false);
        }
    }

    private void recreateAdapter() {

        // The old adapter's callbacks are cleared before it is replaced; resetAdapter then
        // attaches the new adapter to the list.
        if (mVideosAdapter != null) {
            mVideosAdapter.clearCallbacks();
        }

        RateCallbacks rateCallbacks = new RateCallbacks() {
            @Override
            public void showWelcomeScreen() {
                WelcomeActivity.showWelcome(getActivity(), "rate");
            }

            @Override
            public void rate(VideoItem videoItem, boolean like, VideoViewHolder holder) {
                VideosFragment.this.rate(videoItem, like, holder);
            }

            @Override
            public void unrate(VideoItem videoItem) {
                VideosFragment.this.unrate(videoItem);
            }
        };

        // Each method reads the fragment's fields when it is called, so the adapter sees the
        // latest height, live flag, index and casting device.
        VideoViewCallbacks viewCallbacks = new VideoViewCallbacks() {
            @Override
            public int getVideoHeight() {
                return mVideoHeight;
            }

            @Override
            public boolean isLive() {
                return mIsLiveEvent;
            }

            @Override
            public int getCurrentVideoIndex() {
                return mData.getCurrentVideoIndex();
            }

            @Override
            public String getCastingDeviceName() {
                return VideosFragment.this.getCastingDeviceName();
            }
        };

        // Dragging the seek bar locks the auto-hiding of the controls until the touch ends, so
        // they stay on screen while the user seeks.
        mVideosAdapter = new VideosAdapter(rateCallbacks, viewCallbacks) {
            @Override
            protected void onStartTrackingTouch() {
                mPlaybackControlsViewModel.lockHiding();
            }

            @Override
            protected void onStopTrackingTouch() {
                mPlaybackControlsViewModel.unlockHiding();
            }

            @Override
            public void shareVideo(VideoItem videoItem) {
                VideosFragment.this.shareVideo(videoItem);
            }

            @Override
            public DataProvider getData() {
                return mData;
            }

            @Override
            public boolean isAdsMode() {
                return VideosFragment.this.isAdsMode();
            }

            @Override
            public void sendVideoSurfaceUpdate(int position, VideoSurfaceView videoSurface) {
                if (mCallbacks != null) {
                    mCallbacks.onVideoSurfaceUpdate(position, videoSurface);
                }
            }

            @Override
            public void applyKeepScreenOn() {
                VideosFragment.this.applyKeepScreenOn();
            }

            @Override
            public void requestVideoInfoIfNeeded(int position, IBindVideoItemFunction function) {
                // Stops when the queue has no item at this position or the item already has its
                // info, and skips UIDs that already have a request running.
                final VideoItem videoInQueue = mData.getQueuedVideo(position);
                if (videoInQueue == null || !videoInQueue.needInfo()) {
                    return;
                }
                final String videoUid = videoInQueue.getUid();
                if (!mLoadingVideoUids.contains(videoUid)) {
                    requestVideo(position, function, videoUid);
                }
            }

            @Override
            public boolean isShowChannelThumbnails() {
                return mShowChannelThumbnails;
            }

            @Override
            public VideoViewHolder getCurrentVideoViewHolder() {
                return mCurrentVideoViewHolder;
            }

            @Override
            public void setCurrentVideoViewHolder(VideoViewHolder holder) {
                // The only place in this class where the current holder is assigned.
                mCurrentVideoViewHolder = holder;
            }

            @Override
            public void fetchRating(VideoItem videoItem, VideoViewHolder holder, int position) {
                // Ratings are fetched only for logged-in users. On success the item is rebound
                // with the "rate" payload if its position still exists, because the list may have
                // shrunk while the request ran.
                if (mSession.isLoggedIn()) {
                    final VideosAdapter adapter = this;
                    disposeOnDetach(mDataRepository.fillRating(videoItem)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    rateResponse -> {
                                        if (position < adapter.getItemCount()) {
                                            // refresh bound rating
                                            adapter.notifyItemChanged(position, "rate");
                                        }
                                    }, error -> {
                                        DPLog.e(error);
                                    })
                    );
                }
            }

            @Override
            public Callbacks getCallbacks() {
                return mCallbacks;
            }

            @Override
            public void onTooglePLaybackClicked() {
                VideosFragment.this.onTooglePLaybackClicked();
            }

            @Override
            public void onVideoContainerClicked() {
                VideosFragment.this.onVideoContainerClicked();
            }

            @Override
            public View.OnClickListener onInactiveAreaClickListener() {
                // Tapping an inactive item recentres the current video instead of selecting the
                // tapped one.
                return v -> centerVideo(VideosFragment.this.getCurrentVideoIndex(), ScrollType.SMOOTH);
            }

            @Override
            public View.OnClickListener onGoToVideoClickListener(int position) {
                return v -> {
                    gotoVideo(position);
                };
            }

            @Override
            public View.OnClickListener onInfoClicked(int position, VideoItem videoItem) {
                // Playlist and channel are captured when the listener is created. The playlist is
                // preferred and the channel is used only when there is none.
                final Playlist playlist = mData.getPlaylist();
                final Channel channel = mData.getChannel();
                return v -> {
                    mVideosScreenController.onVideoInfoClicked(playlist == null ? channel : playlist, videoItem);
                };
            }

            @Override
            public boolean isPreparing() {
                // Read synchronously from the repository's latest value.
                return mPlaybackRepository.getPlaybackState().getValue() == PlaybackState.PREPARING;
            }

            @Override
            public void bindLandscapeItem(VideoItem videoItem, VideoViewHolder holder, int position) {
                VideosFragment.this.bindLandscapeItem(videoItem, holder, position);
            }

            @Override
            protected boolean isFragmentActive() {
                return VideosFragment.this.isActive();
            }
        };

    }

    /**
     * The UID is recorded before subscribing, so checks made while the request runs see it. On
     * success the queue entry at the position is updated before the optional binder runs. The UID
     * is removed on success and on error, and errors are otherwise ignored.
     */
    final void requestVideo ( int position, IBindVideoItemFunction function, String videoUid){
        // put into set of UIDs being requested
        mLoadingVideoUids.add(videoUid);

        disposeOnDetach(mDataRepository.getVideo(videoUid)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        videoInfo -> {
                            mData.updateVideoInfo(position, videoInfo);
                            if (function != null) {
                                function.bind(videoInfo);
                            }
                            mLoadingVideoUids.remove(videoUid);
                        }, error -> {
                            mLoadingVideoUids.remove(videoUid);

                        }));
    }

    public boolean isActive() {
        // True only while the fragment is attached and its container is visible.
        return isAdded() && getContainerVisibility();
    }

    protected int getCurrentVideoIndex() {
        return mData.getCurrentVideoIndex();
    }

    protected void sendVideoSurfaceUpdate(int currentVideoIndex, VideoSurfaceView videoSurface) {
        if (mCallbacks != null) {
            mCallbacks.onVideoSurfaceUpdate(currentVideoIndex, videoSurface);
        }
    }

    @Override
    public void onOverlayOpened() {
        if (isLandscape()) {
            DPLog.checkpoint(LogTags.LIFECYCLE);
            landscapeBehavior.cancelTutorial();
        }
    }

    @Override
    public void onOverlayClosed() {
        if (isLandscape()) {
            DPLog.checkpoint(LogTags.LIFECYCLE);
            landscapeBehavior.scheduleTutorialIfNeeded();
        }
    }

    @Override
    public void onMomentsUpdate() {
        if (isLandscape()) {
            landscapeBehavior.onMomentsUpdateBehavior();
        }
    }

    @Override
    protected View getLoadingProgressView() {
        return mLoadingView;
    }

    /**
     * In landscape the tutorial is cancelled first, then the activity pauses playback.
     */
    protected void requestAutoPause() {
        if (isLandscape()) {
            landscapeBehavior.cancelTutorial();
        }
        if (mCallbacks != null) {
            mCallbacks.onAutoPauseNeeded();
        }
    }

    protected PlaybackState getPlaybackState() {
        FragmentActivity activity = getActivity();
        // Null when detached or when the host is not MainActivity.
        if (activity != null && activity instanceof MainActivity) {
            return ((MainActivity) activity).getPlaybackState();
        }
        return null;
    }

    protected String getCurrentVideoUid() {
        if (mData != null && mData.getCurrentVideo() != null) {
            return mData.getCurrentVideo().getUid();
        }
        return null;
    }

    protected String getUserId() {
        return mSession.getUserId();
    }

    protected boolean isLoggedIn() {
        return mSession.isLoggedIn();
    }

    /**
     * Integer division drops the remainder, e.g. 1999 ms becomes 1.
     */
    protected int millisToTimeline(long millis) {
        return (int) (millis / TIMELINE_FACTOR);
    }

    /**
     * E.g. 95 becomes 95000 ms.
     */
    protected int timelineToMillis(int timelineDuration) {
        return timelineDuration * TIMELINE_FACTOR;
    }

    protected void setTimelineMax(SeekBar timeline, long millis) {
        if (timeline != null) {
            timeline.setMax(millisToTimeline(millis));
        }
    }

    @Override
    public void refreshPosition(long position) {
        DPLog.d("Refresh timeline block: refreshPosition " + position);
        // The subject redraws the timeline through observeTimelineBlock; landscape also updates
        // its position-dependent views.
        mPositionSubject.onNext(position);
        if (isLandscape()) {
            landscapeBehavior.updateByVideoPosition(position);
        }
    }

    @Override
    public void refreshDuration(long duration) {
        DPLog.d("Refresh timeline block: refreshDuration " + duration);
        mDurationSubject.onNext(duration);
    }

    @Override
    public void refreshPositionWithDuration(long position, long duration) {
        DPLog.d("Refresh timeline block: refreshPositionWithDuration " + position + " " + duration);
        // Duration is emitted before position, so the combined stream may briefly pair the new
        // duration with the old position.
        mDurationSubject.onNext(duration);
        mPositionSubject.onNext(position);
    }

    public void observeTimelineBlock() {
        // combineLatest waits for both inputs; since both subjects start at 0, it emits (0, 0) as
        // soon as it is subscribed. distinctUntilChanged skips repeated values, and the redraw
        // runs on the main thread.
        disposeOnDetach(
                Observable.combineLatest(
                        mPositionSubject.distinctUntilChanged(),
                        mDurationSubject.distinctUntilChanged(),
                        Pair::new
                )
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(positionAndDurationPair -> {
                            refreshTimelineBlock(positionAndDurationPair.first, positionAndDurationPair.second);
                        })
        );
    }

    private void refreshTimelineBlock() {
        refreshTimelineBlock(mPositionSubject.getValue(), mDurationSubject.getValue());
    }

    /**
     * Needs the current holder's text and timeline. Live video shows the live label. Otherwise,
     * with a known duration and a state that is neither IDLE nor PREPARING, progress and maximum
     * are set in seconds, e.g. 65000 of 180000 ms gives 65 of 180. Any other case hides the
     * controls without animation.
     */
    private void refreshTimelineBlock(long position, long duration) {
        final PlaybackState playbackState = getPlaybackState();
        TextView timeText = mCurrentVideoViewHolder != null ? mCurrentVideoViewHolder.timeText : null;
        SeekBar timeline = mCurrentVideoViewHolder != null ? mCurrentVideoViewHolder.timeline : null;
        if (timeText != null && timeline != null) {
            DPLog.d("Refresh timeline block: %s from %s ms, playback state [%s]", position, duration, playbackState);
            if (mIsLiveEvent) {
                timeText.setText(R.string.live);
            } else if (!playbackState.isOneOf(PlaybackState.IDLE, PlaybackState.PREPARING) && duration > 0) {
                timeline.setProgress(millisToTimeline(position));
                timeline.setMax(millisToTimeline(duration));
                final String currentTime = FormatUtil.formatTimeInMs(position);
                final String totalTime = FormatUtil.formatTimeInMs(duration);
                final String videoTime = String.format(mVideoTimeFormat, currentTime, totalTime);
                ViewUtil.showHtmlText(timeText, videoTime);
            } else {
                changePlaybackVisibility(false, false);
            }
        }
    }

    protected void unrate(VideoItem videoItem) {
        // Removes a rating; a failed response is logged and errors are only logged.
        disposeOnDetach(mDataRepository.changeRate(videoItem, false, false)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        rateResponse -> {
                            if (!rateResponse.isSuccess()) {
                                DPLog.e("Cannot rate");
                            }
                        }, error -> DPLog.e(error)));
    }

    protected void shareVideo(VideoItem videoItem) {
        // Stops with a toast, without pausing, when there is no share URL or no group tag.
        // Otherwise playback pauses and progress shows until the shortened-URL share emits. The
        // analytics event uses the channel, or the playlist when there is no channel, and is sent
        // as soon as the share starts rather than when it finishes.
        if (videoItem != null) {

            // generating URL for sharing current video
            String shareUrl = mData.getShareVideoUrl(getResources(), videoItem);
            if (TextUtils.isEmpty(shareUrl)) {
                AlertHelper.toast(getActivity(), R.string.share_error);
                return;
            }

            // generate teaser text depending on current group type (season group or not)
            final String teaser = mData.getCurrentGroupTag();
            if (TextUtils.isEmpty(teaser)) {
                AlertHelper.toast(getActivity(), R.string.share_error);
                return;
            }

            requestAutoPause();
            showLoadingProgress();

            String text = getString(R.string.share_video_text_format, teaser, getString(R.string.app_name), getString(R.string.share_app_url));
            disposeOnDetach(new ShareUrlHelper().shareShortenedUrl(getActivity(), RequestCodes.SHARE_VIDEO, shareUrl, text)
                    .subscribe(success -> {
                        hideLoadingProgress();
                    })
            );

            // sending share event analytics
            VideoGroup group = mData.getChannel();
            if (group == null) {
                group = mData.getPlaylist();
            }
            AnalyticsHelper.shareEvent(group, null, ShareType.VIDEO, videoItem);
        }
    }

    /**
     * Requests data by UID for the specified position if the video item needs info and is not
     * loading currently
     *
     * @param position of the video in the queue
     */
    protected void requestVideoInfoIfNeeded(int position, IBindVideoItemFunction videoHolderBinder) {
        // Skips positions with no queued item and items that already have their info, so only
        // incomplete entries cause a request.
        final VideoItem videoInQueue = mData.getQueuedVideo(position);
        if (videoInQueue == null || !videoInQueue.needInfo()) {
            return;
        }
        final String videoUid = videoInQueue.getUid();
        if (!mLoadingVideoUids.contains(videoUid)) {
            requestVideo(position, videoHolderBinder, videoUid);
        }
    }

    @Override
    public void onQueueCleared() {
        // Replaces the adapter outright rather than notifying the old one.
        resetAdapter();
    }

    @Override
    protected void onVisibilityChanged(boolean isVisible) {
        super.onVisibilityChanged(isVisible);
        // Visibility goes to the app-wide playback info state and to the view model, which changes
        // auto-hide behaviour.
        AppManager.getPlaybackInfoState().setVisibility(isVisible);
        mPlaybackControlsViewModel.setVideosScreenVisibility(isVisible);
    }

    /**
     * Assigned in onActivityCreated from the activity and cleared in onDetach, so requests for
     * more videos stop once the fragment is detached.
     */
    protected OnMoreVideosNeededListener mOnMoreVideosNeededListener;
}
