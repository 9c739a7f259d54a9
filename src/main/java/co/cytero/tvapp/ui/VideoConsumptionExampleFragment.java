/*
 * Plays one video item in a Leanback video fragment and decides what plays after it. onCreate
 * resolves the item, channel and series from the hosting activity's intent through the cache
 * repository, picks a PlayNextState, and starts TVPlaybackManager with autoplay. The state
 * receives this fragment as its IVideoQueueHandler, whose initRequired takes a new item and whose
 * onQueueCompleted ends playback. An ads-state stream toggles the progress bar and blocks the
 * controls overlay during ads, and the playing-state stream toggles keep-screen-on. Lifecycle
 * steps are forwarded to the manager's UI connector.
 */
package co.cytero.tvapp.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v17.leanback.app.VideoSupportFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import co.cytero.common.cache.ICacheRepository;
import co.cytero.common.data.IDataRepository;
import co.cytero.common.playback.tv.TVPlaybackManager;
import co.cytero.common.playback.tv.TVPlaybackManagerCallback;
import co.cytero.core.api.model.Channel;
import co.cytero.core.api.model.VideoGroup;
import co.cytero.core.api.model.VideoItem;
import co.cytero.core.util.AnalyticsHelper;
import co.cytero.core.util.DPLog;
import co.cytero.core.util.FailedReason;
import co.cytero.core.util.PlaybackInfoState;
import co.cytero.tvapp.ui.playback.IVideoQueueHandler;
import co.cytero.tvapp.ui.playback.PlayNextEpisodeState;
import co.cytero.tvapp.ui.playback.PlayNextState;
import co.cytero.tvapp.ui.playback.PlayNextVideoFromChannelState;
import co.cytero.tvapp.ui.playback.UndefinedState;
import co.cytero.videoapp.CyteroApplication;
import co.cytero.videoapp.ads.AdsState;
import co.cytero.videoapp.ads.IAdsManager;

import com.google.android.youtube.player.YouTubeIntents;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import javax.inject.Inject;

import org.jetbrains.annotations.Nullable;

/**
 * Handles video playback with media controls.
 */
public class VideoConsumptionExampleFragment extends VideoSupportFragment implements IVideoQueueHandler {
    public static final String TAG = "VideoConsumption";

    @Inject
    public IAdsManager mAdsManager;

    @Nullable
    private AdsState mLastAdsState;

    @Inject
    public ICacheRepository mCacheRepository;
    @Inject
    public IDataRepository mDataRepository;

    private VideoItem mVideoItem;
    private VideoItem mSeries;
    private Channel mChannel;
    private PlayNextState mPlayNextState;
    private TVPlaybackManager mPlaybackManager;
    private CompositeDisposable mDisposeOnDestroy = new CompositeDisposable();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come first, since the cache repository is used right below.
        CyteroApplication.getInstance().getAppComponent().inject(this);

        Intent intent = getActivity().getIntent();

        mVideoItem = mCacheRepository.getItemByUid(intent.getStringExtra(VideoExampleActivity.VIDEO_UID));
        mChannel = mCacheRepository.getChannelByUid(intent.getStringExtra(VideoExampleActivity.CHANNEL_ID));
        String seriesUid = intent.getStringExtra(VideoExampleActivity.SERIES_UID);
        // An explicit SERIES_UID extra wins; otherwise the item's own series uid is used, so
        // mVideoItem must not be null here.
        if (seriesUid != null) {
            mSeries = mCacheRepository.getItemByUid(seriesUid);
        } else if (mVideoItem.getSeriesUid() != null) {
            String itemSeriesUid = mVideoItem.getSeriesUid();
            mSeries = mCacheRepository.getItemByUid(itemSeriesUid);
        }

        // Only the explicit extra selects episode order, so an item whose series was found through
        // its own series uid still gets the channel or undefined state. For example, no SERIES_UID
        // with DISPLAY_AS_VIDEO true gives PlayNextVideoFromChannelState.
        if (seriesUid != null) {
            mPlayNextState = new PlayNextEpisodeState(this, mSeries, mCacheRepository.getSeriesEpisodes(seriesUid), mVideoItem);
        } else if (intent.getBooleanExtra(VideoExampleActivity.DISPLAY_AS_VIDEO, false)) {
            mPlayNextState = new PlayNextVideoFromChannelState(this, mChannel, mVideoItem, mCacheRepository);
        } else {
            mPlayNextState = new UndefinedState(this);
        }

        mPlaybackManager = new TVPlaybackManager(this, mVideoItem.isLiveEvent());
        mPlaybackManager.setPlaybackManagerCallback(new TVPlaybackManagerCallback() {
            @Override
            public void handleYoutubeVideo(@Nullable VideoItem videoItem, @Nullable VideoGroup videoGroup) {
                // Only a video with a source is handed off. The YouTube app is then started with
                // the source uid, an absent uid becomes an empty string, and the activity finishes
                // whether or not the launch worked.
                if (videoItem != null && videoItem.getSource() != null) {
                    Activity activity = getActivity();
                    String videoId = videoItem.getSource().getUid();
                    if (videoId == null) {
                        videoId = "";
                    }
                    Intent whichApp = YouTubeIntents.createPlayVideoIntentWithOptions(activity, videoId, true, true);
                    try {
                        startActivity(whichApp);
                    } catch (ActivityNotFoundException e) {
                        // When no activity can play it, the failure is logged and reported to
                        // analytics as unplayable.
                        DPLog.e(e);
                        AnalyticsHelper.failedPlayback(videoItem, videoGroup, FailedReason.UNPLAYBLE);
                    }
                    getActivity().finish();
                }
            }

            @Override
            public void goToNextVideo() {
                mPlayNextState.playNext();
            }
        });

        AudioManager am = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // The focus-change listener is empty and a refused request is only logged, so playback
        // goes on without audio focus.
        int result = am.requestAudioFocus(focusChange -> {
        }, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.w(TAG, "video player cannot obtain audio focus!");
        }

        // The first item starts playing at once; items supplied later through initRequired are
        // initialized with autoplay off.
        initPlaybackManager(true);

        setBackgroundType(BG_LIGHT);

        // Results are observed on the main thread because changeKeepScreenOnFlag alters window
        // flags; the subscription is cleared in onDestroy.
        mDisposeOnDestroy.add(
                mPlaybackManager.onPlayingStateChanged()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(isPlaying -> changeKeepScreenOnFlag(isPlaying))
        );
    }

    @Override
    public void onQueueCompleted() {
        // Ending the queue acts like a back press, which the hosting VideoExampleActivity also
        // forwards to the ads manager.
        getActivity().onBackPressed();
    }

    @Override
    public void initRequired(VideoItem videoItem) {
        mVideoItem = videoItem;
        // Each new item is reported to analytics before the manager is reinitialized with it.
        sendPlaybackPageEvent(mVideoItem);
        initPlaybackManager(false);
    }

    private void initPlaybackManager(boolean autoPlay) {
        mPlaybackManager.init(mVideoItem, mChannel, autoPlay);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The item is also reported on each resume, so returning to the screen sends another
        // playback page event.
        sendPlaybackPageEvent(mVideoItem);
    }

    private void sendPlaybackPageEvent(VideoItem videoItem) {
        PlaybackInfoState.VideoInfo info = new PlaybackInfoState.VideoInfo(videoItem, mChannel, mSeries);
        AnalyticsHelper.sendPlaybackEvent(info);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View root = super.onCreateView(inflater, container, bundle);

        mDisposeOnDestroy.add(
                mAdsManager.onAdsStateChanged().subscribe(state -> {
                    DPLog.d("TVScreen Ads state changed " + state);
                    // Every state is stored, but only LOADING, LOADED and CONTENT_PAUSE_REQUESTED
                    // change the UI below.
                    mLastAdsState = state;
                    switch (state) {
                        case LOADING: {
                            setLoadingProgressVisible(true);
                            break;
                        }
                        case LOADED: {
                            setLoadingProgressVisible(false);
                            break;
                        }
                        case CONTENT_PAUSE_REQUESTED: {
                            // The overlay is hidden without animation when content is paused for
                            // an ad.
                            hideControlsOverlay(false);
                            break;
                        }
                    }
                })
        );
        return root;
    }

    private void setLoadingProgressVisible(boolean isVisible) {
        if (isVisible) {
            getProgressBarManager().show();
        } else {
            getProgressBarManager().hide();
        }
    }

    @Override
    public void showControlsOverlay(boolean runAnimation) {
        // Controls stay hidden in these three ad states; any other value, including null, lets the
        // overlay show.
        if (mLastAdsState != AdsState.LOADING &&
                mLastAdsState != AdsState.LOADED &&
                mLastAdsState != AdsState.CONTENT_PAUSE_REQUESTED) {
            super.showControlsOverlay(runAnimation);
        }
    }

    @Override
    public void onPause() {
        // Each lifecycle step is passed to the playback manager's UI connector before the
        // superclass runs.
        mPlaybackManager.getUiConnector().onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        mPlaybackManager.getUiConnector().onStop();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        mPlaybackManager.getUiConnector().onDestroyView();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Disposing first stops the ads and playing-state callbacks before the manager and the
        // play-next state are released.
        mDisposeOnDestroy.clear();
        mPlaybackManager.getUiConnector().onDestroy();
        mPlayNextState.release();
        super.onDestroy();
    }

    @Override
    protected void onVideoSizeChanged(int width, int height) {
        // A zero width or height is dropped, so the superclass never sees it and the current
        // layout stays as it was.
        if (width == 0 || height == 0) {
            // do nothing
        } else  {
            super.onVideoSizeChanged(width, height);
        }
    }

    private void changeKeepScreenOnFlag(boolean isVideoPlaying) {
        if (isVideoPlaying) {
            // requireActivity throws if the fragment is detached when a playing-state change
            // arrives.
            requireActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

}
