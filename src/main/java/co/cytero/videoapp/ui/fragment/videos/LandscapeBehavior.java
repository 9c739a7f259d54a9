/*
 * Runs the landscape video screen for a VideosFragment that a subclass supplies. It handles page
 * changes, shows and hides the playback controls and a side panel of moments, and schedules a
 * tutorial. State is split between flags in LandscapeVideosModel (controls visible or enabled,
 * moments loaded, autoscroll) and views that the fragment owns. setMomentsPanelVisibility combines
 * those flags before it touches the right pane. Moments come from the fragment's cache or from
 * IDataRepository, are bound to a MomentsAdapter, and are indexed by whole second so that the
 * playback position can scroll the wheel. onActivityCreatedBahavior must run first, because it
 * creates the model and casts the host activity to the callback interfaces.
 */
package co.cytero.videoapp.ui.fragment.videos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import co.cytero.common.data.IDataRepository;
import co.cytero.core.api.model.Moment;
import co.cytero.core.api.model.VideoItem;
import co.cytero.core.util.DPLog;
import co.cytero.videoapp.R;
import co.cytero.videoapp.CyteroApplication;
import co.cytero.videoapp.WelcomeActivity;
import co.cytero.videoapp.playback.PlaybackDestination;
import co.cytero.videoapp.ui.adapter.MomentsAdapter;
import co.cytero.videoapp.ui.event.TutorialNeededListener;
import co.cytero.videoapp.ui.fragment.videos.adapter.BindVideoItemFunction;
import co.cytero.videoapp.ui.fragment.videos.adapter.VideoViewHolder;
import co.cytero.videoapp.ui.fragment.videos.land.LandscapeVideosModel;
import co.cytero.videoapp.ui.util.AlertHelper;
import co.cytero.videoapp.ui.view.ImageCheckButton;
import co.cytero.videoapp.ui.view.WheelListView;
import co.cytero.videoapp.util.AnimUtil;
import co.cytero.videoapp.util.LogTags;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public abstract class LandscapeBehavior {
    private static final long CONTROLS_AUTO_HIDE_INTERVAL = TimeUnit.SECONDS.toMillis(5);
    /**
     * Delay before the tutorial check runs: 10 seconds, which is 10000 ms.
     */
    private static final long TUTORIAL_OFFSET = TimeUnit.SECONDS.toMillis(10);

    /**
     * Created in onActivityCreatedBahavior if still null; almost every other method reads it, so
     * that call must come first.
     */
    protected LandscapeVideosModel mModel;
    @Inject
    public IDataRepository mDataRepository;
    /**
     * The host activity, cast in onActivityCreatedBahavior and cleared in onDetachBehavior; most
     * uses check it for null first.
     */
    private LandscapeCallbacks mLandscapeCallbacks;

    private boolean mFragmentPaused = false;
    private TutorialNeededListener mTutorialNeededListener;

    /**
     * Replaced by a new adapter each time showMoments binds moments for the current video, and
     * null until that first happens.
     */
    private MomentsAdapter mWheelAdapter;

    // moments auto scroll
    private LongSparseArray<Integer> mMomentsScrollPlan = new LongSparseArray<>();
    /**
     * Posted on the fragment handler to turn autoscroll back on, and always removed before it is
     * reposted, so at most one copy is pending at a time.
     */
    private Runnable mEnableMomentsAutoScroll = () -> mModel.setMomentsAutoScrollEnabled(true);

    /**
     * Hides the video thumbnail only for local playback, then forwards the toggle to the fragment
     * callbacks when they are set.
     */
    private ImageCheckButton.OnCheckedChangeListener mTogglePlaybackListener = isChecked -> {
        if (getVideosFragment().getPlaybackDestination() == PlaybackDestination.LOCAL) {
            hideCurrentVideoThumb();
        }
        if (getVideosFragment().mCallbacks != null) {
            getVideosFragment().mCallbacks.onToggleVideoClick();
        }
    };

    /**
     * Checks the tutorial flag and the learned state again when it runs, because either may have
     * changed during the 10-second delay.
     */
    private Runnable mShowTutorialRunnable = new Runnable() {
        @Override
        public void run() {
            DPLog.d("showTutorialRunnable: tutorial learned: [%b]", getVideosFragment().mSession.isTutorialLearned());
            if (!mModel.isTutorialEnabled()) {
                return;
            }
            if (!getVideosFragment().mSession.isTutorialLearned() && mTutorialNeededListener != null) {
                mTutorialNeededListener.onTutorialNeeded();
            }
        }
    };

    {
        CyteroApplication.getInstance().getAppComponent().inject(this);
    }

    /**
     * Subclasses supply the context and the fragment; the context is cast to Activity in several
     * places, so it must be one.
     */
    abstract Context getContext();
    abstract VideosFragment getVideosFragment();

    public void shareVideoBehavior() {
        final VideoItem video = getVideosFragment().mData.getCurrentVideo();
        getVideosFragment().shareVideo(video);
    }

    /**
     * Auto-pause is requested before any check, so playback pauses even when there is no wheel or
     * no selected moment; the controls are hidden before the callback gets the current video and
     * the moment under the wheel selection.
     */
    public void showShareMomentBehavior() {
        getVideosFragment().requestAutoPause();
        if (getVideosFragment().mMomentsWheel == null) {
            return;
        }
        final Moment selectedMoment = (Moment) mWheelAdapter.getItem(getVideosFragment().mMomentsWheel.getSelectedItemPosition());
        if (selectedMoment == null) {
            return;
        }
        setPlaybackControlsVisibility(View.GONE);
        if (mLandscapeCallbacks != null) {
            mLandscapeCallbacks.onShareMomentClick(getVideosFragment().mData.getCurrentVideo(), selectedMoment);
        }
    }

    /**
     * Logged-out users get the welcome screen with the "app" source instead; the controls stay as
     * they are in that case.
     */
    public void showAddMomentBehavior() {
        getVideosFragment().requestAutoPause();
        if (getVideosFragment().isLoggedIn()) {
            setPlaybackControlsVisibility(View.GONE);
            if (mLandscapeCallbacks != null) {
                mLandscapeCallbacks.onAddMomentClick(getVideosFragment().mData.getCurrentVideo());
            }
        } else {
            WelcomeActivity.showWelcome((Activity) getContext(), "app");
        }
    }

    /**
     * Takes a View visibility constant; only VISIBLE counts as shown, so INVISIBLE and GONE both
     * hide. The moments panel follows only once moments are loaded, and it is left alone for live
     * events.
     */
    public void setPlaybackControlsVisibility(int visibility) {
        final boolean visible = visibility == View.VISIBLE;
        mModel.setControlsVisible(visible);
        getVideosFragment().changePlaybackVisibility(visible, false);
        if (!getVideosFragment().mIsLiveEvent) {
            setMomentsPanelVisibility(mModel.getMomentsLoaded() && visible, false);
        }
        if (mLandscapeCallbacks != null) {
            mLandscapeCallbacks.onChangeActionBarButtonsVisibility(true, visibility == View.VISIBLE);
        }
    }

    public void onVideoContainerClickedBehavior() {
        // Taps do nothing while the controls are disabled through disableVideoControlsBehavior.
        if (mModel.getControlsEnabled()) {
            togglePlaybackControls(false);
        }
    }

    public void onActivityCreatedBahavior() {
        if (mModel == null) {
            mModel = new LandscapeVideosModel(getContext().getResources());
        }
        // With the moments feature off, the right pane is removed from the fragment view and both
        // view references are nulled; later methods check those for null and skip the moments UI.
        if (!mModel.isMomentsEnabled()) {
            if (getVideosFragment().mRightPane != null) {
                ViewGroup fragmentView = (ViewGroup) getVideosFragment().getView();
                if (fragmentView != null) {
                    fragmentView.removeView(getVideosFragment().mRightPane);
                }
                getVideosFragment().mRightPane = null;
            }
            getVideosFragment().mMomentsWheel = null;
        }
        // These casts throw ClassCastException unless the activity implements both
        // LandscapeCallbacks and TutorialNeededListener.
        Activity activity = (Activity) getContext();
        mLandscapeCallbacks = (LandscapeCallbacks) activity;
        mTutorialNeededListener = (TutorialNeededListener) activity;
    }

    /**
     * A new index resets the shown position, switches the current video, hands over the surface,
     * rebinds info and moments, requests details and may prefetch more videos. The same index only
     * rebinds, and only when needUpdate is true.
     */
    public void onCurrentVideoIndexChanged(int newIndex, boolean needUpdate) {
        DPLog.it(LogTags.PLAYBACK, "Video index selected: %s", newIndex);
        if (!getVideosFragment().mData.isCurrentIndex(newIndex)) {
            // Clears the progress first so the old video's position is not shown against the new
            // one.
            getVideosFragment().refreshPositionWithDuration(0L, 0L);

            final VideoItem newItem = getVideosFragment().mData.getQueuedVideo(newIndex);
            // If the queue has no item at that index, the current index stays unchanged and
            // nothing else happens.
            if (newItem == null) {
                return;
            }

            getVideosFragment().mData.setCurrentVideoIndex(newIndex);

            getVideosFragment().notifyVisibleItemsChanged("shade_and_playback");

            if (getVideosFragment().mCallbacks != null) {
                getVideosFragment().mCallbacks.onCurrentVideoChanged(newIndex);
            }

            final VideoViewHolder currentDecoratedViewHolder = getVideosFragment().getCurrentViewHolder();
            // The surface is sent only when both a view holder and the fragment callbacks exist.
            if (currentDecoratedViewHolder != null && getVideosFragment().mCallbacks != null) {
                DPLog.dt(LogTags.SURFACE, "Landscape page [%d] selected, surface [%s], available [%s]", newIndex, DPLog.asString(currentDecoratedViewHolder.videoSurface), currentDecoratedViewHolder.videoSurface.isAvailable());
                currentDecoratedViewHolder.updateCastingMessage(true, false);
                getVideosFragment().sendVideoSurfaceUpdate(newIndex, currentDecoratedViewHolder.videoSurface);
            }

            onVideoSelected(newItem, false);

            checkLiveEventElements(newItem);

            // The anonymous subclass makes the fetched details bind in their landscape form into
            // the holder for this index.
            getVideosFragment().requestVideoInfoIfNeeded(newIndex, new BindVideoItemFunction(newIndex, currentDecoratedViewHolder) {
                @Override
                protected boolean isLandscape() {
                    return true;
                }
            });

            requireMoreVideosIfNeeded(newIndex);
        } else {
            if (needUpdate) {
                onVideoSelected(getVideosFragment().mData.getQueuedVideo(newIndex), needUpdate);
            }
        }
    }

    public void disableVideoControlsBehavior() {
        // A pending tutorial is cancelled so it cannot appear while the controls are disabled.
        cancelTutorial();
        updateControlsEnabledState(false);
    }

    public void enableVideoControlsBehavior(boolean showControls) {
        if (showControls) {
            // Passing true only shows the controls; it never hides controls that are already
            // visible.
            togglePlaybackControls(true);
        }
        updateControlsEnabledState(true);
    }

    public void updateControlsEnabledState(boolean enabled) {
        mModel.setControlsEnabled(enabled);
    }

    private void requireMoreVideosIfNeeded(int newIndex) {
        // Fires when the index is within the last two queue slots. For example, with a queue size
        // of 10 it fires for index 8 or 9; it never fires while a movie is selected.
        if (newIndex >= getVideosFragment().mData.getQueue().size() - 2 && !getVideosFragment().mData.isMovieSelected()) {
            if (getVideosFragment().mOnMoreVideosNeededListener != null) {
                getVideosFragment().mOnMoreVideosNeededListener.onMoreVideosNeeded();
            }
        }
    }

    public void onVideoSelected(VideoItem video, boolean isRepeatRequest) {
        // A null video is logged and ignored.
        if (video == null) {
            DPLog.wtf("Video is null");
            return;
        }

        // This must come before showOrRequestMoments, since bindVideoInfo sets mIsLiveEvent, which
        // that method reads.
        bindVideoInfo(video);

        showOrRequestMoments();

        getVideosFragment().applyKeepScreenOn();

        // On a fresh selection the panel stays hidden until moments for the new video are shown.
        if (!isRepeatRequest) {
            setMomentsPanelVisibility(false, false);
        }

        showOrRequestRating(video);
    }

    private void showOrRequestMoments() {
        // For live events, or with moments disabled, only the empty-view and wheel visibility is
        // refreshed.
        if (!mModel.isMomentsEnabled() || getVideosFragment().mIsLiveEvent) {
            updateRightPaneViewsVisibility();
            return;
        }

        final String videoUid = getVideosFragment().getCurrentVideoUid();
        // Without a uid there is nothing to look up, so neither the cache nor the repository is
        // used.
        if (TextUtils.isEmpty(videoUid)) {
            return;
        }

        final Map<String, List<Moment>> allMoments = getVideosFragment().mData.getMoments();
        // A cache hit binds the stored list at once; a miss starts an async request whose result
        // arrives later.
        if (allMoments.containsKey(videoUid)) {
            DPLog.i("Moments already loaded for uid [%s]", videoUid);
            mModel.setMomentsLoaded(true);
            showMoments(videoUid, allMoments.get(videoUid));
        } else {
            requestMoments(videoUid);
        }

    }

    public void bindVideoInfo(VideoItem video) {
        DPLog.vtrace(3, "bindVideoInfo: [%s]", video.getTitle());
        // It reads the video directly, so it does not depend on mIsLiveEvent, which is assigned
        // just after.
        checkLiveEventElements(video);
        getVideosFragment().mIsLiveEvent = video.isLiveEvent();
    }

    public void onDetachBehavior() {
        mLandscapeCallbacks = null;
        mTutorialNeededListener = null;
        // After the references are cleared, the callbacks that are guarded by null checks are
        // skipped.
        cancelTutorial();
    }

    public void onPauseBehavior() {
        mFragmentPaused = true;

        cancelTutorial();
    }

    public void onMomentsUpdateBehavior() {
        // Order matters: the adapter gets the list, the scroll plan is rebuilt from it, and the
        // pane visibility is decided last because it reads whether the adapter is empty.
        final List<Moment> moments = getVideosFragment().mData.getMomentsForCurrentVideo();
        mWheelAdapter.setMoments(moments);
        buildMomentsScrollPlan(moments);
        mWheelAdapter.notifyDataSetChanged();
        updateRightPaneViewsVisibility();
    }

    public void cancelTutorial() {
        DPLog.checkpoint();
        // Removes only a runnable that is still pending; a tutorial that has already run is
        // unaffected.
        getVideosFragment().mHandler.removeCallbacks(mShowTutorialRunnable);
    }

    private void hideCurrentVideoThumb() {
        final VideoViewHolder holder = getVideosFragment().mCurrentVideoViewHolder;
        if (holder != null) {
            holder.setVideoThumbVisibility(false);
        }
    }

    public void setupEvents() {
        if (getVideosFragment().mMomentsWheel != null) {
            // A moment's time marker is in seconds and is converted to milliseconds for the seek;
            // for example, 75 becomes 75000.
            getVideosFragment().mMomentsWheel.setOnItemClickListener((parent, view, position, id) -> {
                final Moment moment = (Moment) mWheelAdapter.getItem(position);
                if (moment == null || getVideosFragment().mCallbacks == null) {
                    return;
                }
                long seekValue = moment.getTimeMarker() * 1000L;
                getVideosFragment().mCallbacks.onSeekTo(seekValue);
                getVideosFragment().refreshPosition(seekValue);
            });
            getVideosFragment().mMomentsWheel.setScrollListener(new WheelListView.ScrollListener() {
                @Override
                public void onScrollStarted() {
                    getVideosFragment().mPlaybackControlsViewModel.lockHiding();
                    DPLog.dt(LogTags.WHEEL, "Started scrolling, disabled autoscroll");
                    getVideosFragment().mHandler.removeCallbacks(mEnableMomentsAutoScroll);
                    mModel.setMomentsAutoScrollEnabled(false);
                }

                @Override
                public void onScrollFinished() {
                    getVideosFragment().mPlaybackControlsViewModel.unlockHiding();
                    // Autoscroll resumes 5000 ms after the user stops scrolling, unless a new
                    // scroll starts first.
                    enableAutoScrollDelayed(5000);
                }
            });
        }
    }

    private void enableAutoScrollDelayed(int delayMillis) {
        DPLog.dtrace(LogTags.WHEEL, 3, "enableAutoScrollDelayed");
        // Removing before posting makes each call restart the delay instead of stacking runnables.
        getVideosFragment().mHandler.removeCallbacks(mEnableMomentsAutoScroll);
        getVideosFragment().mHandler.postDelayed(mEnableMomentsAutoScroll, delayMillis);
    }

    /**
     * The position in milliseconds is truncated to whole seconds; for example, 75999 gives 75. The
     * wheel scrolls only if a moment starts at exactly that second.
     */
    public void updateByVideoPosition(long position) {
        if (!mModel.getMomentsAutoScrollEnabled()) {
            DPLog.vt(LogTags.WHEEL, "Moments autoscroll disabled");
            return;
        }
        // Autoscroll is switched off here and back on after 2000 ms, so the wheel scrolls at most
        // about once every two seconds, however often the position arrives.
        mModel.setMomentsAutoScrollEnabled(false);

        final long sec = position / 1000;
        final Integer momentsIndex = mMomentsScrollPlan.get(sec);
        DPLog.dt(LogTags.WHEEL, "Autoscroll to video progress: %d, moments position: %d", sec, momentsIndex);
        if (momentsIndex != null && getVideosFragment().mMomentsWheel != null) {
            getVideosFragment().mMomentsWheel.smoothScrollToPosition(momentsIndex);
        }

        enableAutoScrollDelayed(2000);
    }

    /**
     * Schedules the tutorial check 10 seconds later only when the tutorial is enabled and not yet
     * learned; cancelTutorial removes it.
     */
    public void scheduleTutorialIfNeeded() {
        if (!mModel.isTutorialEnabled()) {
            return;
        }
        DPLog.v("scheduleTutorialIfNeeded: tutorial learned: [%b]", getVideosFragment().mSession.isTutorialLearned());
        if (!getVideosFragment().mSession.isTutorialLearned()) {
            DPLog.vtrace(3, "Schedule tutorial");
            getVideosFragment().mHandler.postDelayed(mShowTutorialRunnable, TUTORIAL_OFFSET);
        }
    }

    /**
     * Nothing happens for logged-out sessions. A known rating is shown at once; otherwise the
     * state is shown as unknown (null) while fillRating runs, and both success and error then read
     * the liked flag from the video.
     */
    private void showOrRequestRating(VideoItem video) {
        if (!getVideosFragment().mSession.isLoggedIn()) {
            return;
        }
        if (video.isRatingKnown()) {
            refreshLikeState(video.isVideoLiked());
        } else {
            if (getVideosFragment().isLoggedIn()) {
                refreshLikeState(null);
                disposeOnDetach(mDataRepository.fillRating(video)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                success -> refreshLikeState(video.isVideoLiked()),
                                error -> refreshLikeState(video.isVideoLiked())
                        )
                );
            }
        }
    }

    private void checkLiveEventElements(VideoItem video) {
        // Live events always hide the panel; otherwise it is asked to show unless ads mode is on,
        // and the flags in setMomentsPanelVisibility still apply.
        if (video.isLiveEvent()) {
            setMomentsPanelVisibility(false, false);
        } else {
            setMomentsPanelVisibility(!getVideosFragment().isAdsMode(), false);
        }
    }

    protected void setMomentsPanelVisibility(boolean visible, boolean animated) {
        DPLog.d("Change movements panel visibility to [%s], animated [%s], isMomentsLoaded [%s]", visible, animated, mModel.getMomentsLoaded());
        // The request is ANDed with loaded, controls enabled and moments enabled; for example,
        // visible=true before moments load gives GONE.
        visible = visible && mModel.getMomentsLoaded();
        visible = visible && mModel.getControlsEnabled();
        visible = visible && mModel.isMomentsEnabled();
        // Does nothing once the right pane has been removed in onActivityCreatedBahavior.
        if (getVideosFragment().mRightPane != null) {
            if (animated) {
                if (visible) {
                    AnimUtil.show(getVideosFragment().mRightPane, R.anim.slide_in_left);
                } else {
                    AnimUtil.hide(getVideosFragment().mRightPane, R.anim.slide_out_right);
                }
            } else {
                getVideosFragment().mRightPane.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    private void refreshLikeState(@Nullable Boolean isLiked) {
    }

    private void rate(View rateButton, VideoItem videoItem, boolean isLiked) {
        // The button is selected and pulses while the request runs. A reply without success is
        // only logged and the button stays selected; an error deselects it and shows a toast.
        rateButton.setSelected(true);
        rateButton.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.pulse));
        disposeOnDetach(mDataRepository.changeRate(videoItem, true, isLiked)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        success -> {
                            rateButton.clearAnimation();
                            if (!success.isSuccess()) {
                                DPLog.e("Rate request failed");
                            }
                        },
                        error -> {
                            rateButton.setSelected(false);
                            rateButton.clearAnimation();
                            AlertHelper.toast(getContext(), R.string.error_rate_request_failed);
                        }
                )
        );
    }

    /**
     * Bound to one button and a fixed liked or disliked value. Logged-out users get the welcome
     * screen; checking rates with that value, and unchecking removes the rating.
     */
    private class RateChangedListener implements ImageCheckButton.OnCheckedChangeListener {
        final View mButton;
        final boolean mIsLiked;

        private RateChangedListener(View button, boolean isLiked) {
            mButton = button;
            mIsLiked = isLiked;
        }

        @Override
        public void onCheckedChanged(boolean state) {
            if (!getVideosFragment().isLoggedIn()) {
                WelcomeActivity.showWelcome((Activity) getContext(), "rate");
                refreshLikeState(null);
            } else {
                final VideoItem videoItem = getVideosFragment().mData.getCurrentVideo();
                if (state) {
                    refreshLikeState(mIsLiked);
                    rate(mButton, videoItem, mIsLiked);
                } else {
                    refreshLikeState(null);
                    getVideosFragment().unrate(videoItem);
                }
            }
        }
    }

    /**
     * Ties the subscription to the fragment's lifetime so it is disposed on detach.
     */
    private void disposeOnDetach(Disposable disposable) {
        getVideosFragment().disposeOnDetach(disposable);
    }

    /**
     * With onlyShow true the controls are only ever shown, never hidden. Action bar buttons change
     * only while the videos view is visible, and the right pane is updated afterwards.
     */
    private void togglePlaybackControls(boolean onlyShow) {
        // The model's visibility flips (unless only showing controls already visible) before the
        // context check, so a detached call still changes the stored state.
        if (!(onlyShow && mModel.getControlsVisible())) {
            mModel.toggleMediaControlsVisible();
        }

        if (getContext() == null) {
            return;
        }

        if (mModel.getControlsVisible()) {
            getVideosFragment().changePlaybackVisibility(true, true);
            if (getVideosFragment().getActivity().findViewById(R.id.videos).getVisibility() == View.VISIBLE) {
                mLandscapeCallbacks.onChangeActionBarButtonsVisibilityAnimated(true, true);
            }

        } else if (!onlyShow) {
            getVideosFragment().changePlaybackVisibility(false, true);
            if (getVideosFragment().getActivity().findViewById(R.id.videos).getVisibility() == View.VISIBLE) {
                mLandscapeCallbacks.onChangeActionBarButtonsVisibilityAnimated(false, false);
            }
        }
        toggleRightPaneVisibility();
    }

    private void toggleRightPaneVisibility() {
        // The right pane is absent when moments are disabled, so there is nothing to toggle.
        if (getVideosFragment().mRightPane == null) {
            return;
        }

        // moments wheel not needed
        if (getVideosFragment().mIsLiveEvent) {
            setMomentsPanelVisibility(false, false);
            return;
        }

        // Compares the model flag with the pane's real visibility so that it animates only on an
        // actual change, and shows the pane only once moments are loaded.
        boolean rightPaneVisible = getVideosFragment().mRightPane.getVisibility() == View.VISIBLE;
        if (mModel.getControlsVisible() && mModel.getMomentsLoaded() && !rightPaneVisible) {
            showRightPaneAnimated();
        } else if (!mModel.getControlsVisible() && rightPaneVisible) {
            hideRightPaneAnimated();
        }
    }

    private void requestMoments(final String videoUid) {
        // The loaded flag is cleared so the panel stays hidden while the request runs; on an error
        // it stays false and the error is only logged.
        mModel.setMomentsLoaded(false);
        disposeOnDetach(mDataRepository.getMoments(videoUid)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        moments -> {
                            DPLog.d("Got moments: %s", moments.size());
                            showMoments(videoUid, moments);
                            // The list is cached by uid, so a later selection of the same video
                            // takes the cache path in showOrRequestMoments.
                            getVideosFragment().mData.putMoments(videoUid, moments);
                            mModel.setMomentsLoaded(true);
                        },
                        error -> DPLog.w("Cannot get moments for video [%s]", videoUid)
                )
        );
    }

    private void showMoments(String uid, List<Moment> moments) {
        final String currentUid = getVideosFragment().getCurrentVideoUid();
        DPLog.d("Show moments for uid [%s], current is [%s]", uid, currentUid);
        // Results for a video that is no longer current are dropped, which covers replies that
        // arrive after a page change.
        if (uid.equals(currentUid)) {
            mWheelAdapter = new MomentsAdapter(getContext(), moments);
            getVideosFragment().mMomentsWheel.setAdapter(mWheelAdapter);
            buildMomentsScrollPlan(moments);
            updateRightPaneViewsVisibility();
            if (mModel.getControlsVisible() && !getVideosFragment().mIsLiveEvent) {
                showRightPaneAnimated();
            }
        }
    }

    private void hideRightPaneAnimated() {
        if (!getVideosFragment().mIsLiveEvent) {
            setMomentsPanelVisibility(false, true);
        }
    }

    private void showRightPaneAnimated() {
        // The pane is not shown during ads or live events, whatever the controls state is.
        if (!getVideosFragment().mIsLiveEvent && !getVideosFragment().isAdsMode()) {
            setMomentsPanelVisibility(true, true);
        }
    }

    /**
     * The map is cleared first, and for moments that share a second the first index wins; for
     * example, markers [10, 10, 30] give {10: 0, 30: 2}.
     */
    private void buildMomentsScrollPlan(List<Moment> momentsList) {
        mMomentsScrollPlan.clear();
        for (int i = 0; i < momentsList.size(); i++) {
            Moment moment = momentsList.get(i);
            final long time = moment.getTimeMarker();
            if (mMomentsScrollPlan.get(time) == null) {
                mMomentsScrollPlan.put(time, i);
                DPLog.dt(LogTags.WHEEL, "Time [%d], moment index: [%d]", time, i);
            }
        }
    }

    private void updateRightPaneViewsVisibility() {
        if (getVideosFragment().mMomentsWheel == null || !mModel.isMomentsEnabled()) {
            return;
        }

        // An empty adapter swaps in the empty view and hides the wheel and the share button; a
        // null adapter is treated like one with moments.
        if (mWheelAdapter != null && mWheelAdapter.isEmpty()) {
            DPLog.i("No moments, show empty view instead of Wheel");
            getVideosFragment().mMomentsEmptyView.setVisibility(View.VISIBLE);
            getVideosFragment().mMomentsWheel.setVisibility(View.GONE);
            getVideosFragment().mShareMomentButton.setVisibility(View.GONE);
        } else {
            DPLog.i("Has moments, hide empty view, show Wheel");
            getVideosFragment().mMomentsEmptyView.setVisibility(View.GONE);
            getVideosFragment().mMomentsWheel.setVisibility(View.VISIBLE);
            getVideosFragment().mShareMomentButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pauses playback, then opens the URL from getExternalUrl with ACTION_VIEW. startActivity
     * throws ActivityNotFoundException when no app handles that URI.
     */
    private abstract class BaseLogoClickListener implements View.OnClickListener {
        final String mUid;

        private BaseLogoClickListener(String uid) {
            mUid = uid;
        }

        @Override
        public void onClick(View v) {
            getVideosFragment().requestAutoPause();
            final Uri externalUri = Uri.parse(getExternalUrl());
            final Intent intent = new Intent(Intent.ACTION_VIEW, externalUri);
            getContext().startActivity(intent);
        }

        protected abstract String getExternalUrl();
    }
}
