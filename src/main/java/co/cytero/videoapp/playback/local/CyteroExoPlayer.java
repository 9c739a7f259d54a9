/*
 * Wraps an ExoPlayer instance for local playback of a single video URL or a looping raw resource,
 * and reports its progress to analytics, Youbora and the base-class listeners. Each initPlayback
 * or initRawLoopedPlayback call goes through beforeInitPlayback, which releases any previous
 * player, stores the context, rebuilds the data source factory, sets up or drops the Youbora
 * plugin and then creates a new player with the shared listeners attached. initPlayback first
 * checks the URL; when the check fails it plays STUB_VIDEO_FAIL_PLAYBACK_URL instead and shows a
 * matching message in the overlay next to the video surface. StateListener turns ExoPlayer state
 * changes into PREPARED, buffering, resume and completion callbacks, and on an error either defers
 * to the error listener or restarts through initPlayback. releasePlayer clears the player and the
 * context, so callers must init again before playing.
 */
package co.cytero.videoapp.playback.local;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Surface;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import co.cytero.common.data.UrlCheckState;
import co.cytero.common.data.UrlUtils;
import co.cytero.core.api.model.Playlist;
import co.cytero.core.api.model.VideoGroup;
import co.cytero.core.api.model.VideoItem;
import co.cytero.core.util.AnalyticsHelper;
import co.cytero.core.util.DPLog;
import co.cytero.core.util.FailedReason;
import co.cytero.videoapp.R;
import co.cytero.videoapp.CyteroApplication;
import co.cytero.videoapp.data.DataProvider;
import co.cytero.videoapp.playback.closedcaptions.ClosedCaptionsManager;
import co.cytero.videoapp.playback.closedcaptions.CyteroTrackSelector;
import co.cytero.videoapp.playback.local.exoplayer.EventLogger;
import co.cytero.videoapp.ui.view.FailedPlaybackTextView;
import co.cytero.videoapp.util.PlaybackState;

import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;
import com.google.android.exoplayer2.util.Util;
import com.npaw.ima.ImaAdapter;
import com.npaw.youbora.lib6.YouboraLog;
import com.npaw.youbora.lib6.exoplayer2.Exoplayer2Adapter;
import com.npaw.youbora.lib6.plugin.Options;
import com.npaw.youbora.lib6.plugin.Plugin;
import com.npaw.youbora.lib6.utils.youboraconfigutils.YouboraConfigManager;

import javax.inject.Inject;

public class CyteroExoPlayer extends CyteroLocalPlayer {

    /**
     * Asset played in place of the requested URL whenever its URL check is not CORRECT, so the
     * player still has a source while the error overlay is shown.
     */
    public static final String STUB_VIDEO_FAIL_PLAYBACK_URL = "asset:///video/failplayback.mp4";

    /**
     * One meter is shared by every instance, and it feeds both the HTTP data sources and the
     * Youbora adapter, so both see the same bandwidth readings.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();

    /**
     * Null until createPlayer runs and again after releasePlayer; isAlive and every playback
     * control test it before use.
     */
    private SimpleExoPlayer mPlayer;
    /**
     * Filled by the app component in the constructor, and must be set before createPlayer passes
     * it to the track selector.
     */
    @Inject
    public ClosedCaptionsManager mClosedCaptionsManager;
    private String mUserAgent;
    /**
     * Set by beforeInitPlayback and cleared by releasePlayer; onPlayerError uses it being non-null
     * to choose between a restart and completion.
     */
    private Context mContext;
    private Handler mMainHandler;
    private DataSource.Factory mMediaDataSourceFactory;
    private ExtractorsFactory mExtractorsFactory;
    private EventLogger mEventLogger = new EventLogger();
    /**
     * Created once and re-added to each new player, so its lastPlaybackState carries over from one
     * player to the next.
     */
    private StateListener mStateListener = new StateListener();
    private VideoListener mVideoListener = new VideoListener();
    private CyteroTrackSelector trackSelector;
    private Plugin youboraPlugin;
    /**
     * Stays null until the first initPlayback; initRawLoopedPlayback does not update it.
     */
    private UrlCheckState lastUrlCheckState = null;

    /**
     * Injection runs here so mClosedCaptionsManager is ready before any player is built; the
     * no-argument Handler binds to this thread's looper, so media source events are posted back to
     * it.
     */
    CyteroExoPlayer(Context context, SavedState savedState) {
        super(savedState);
        mUserAgent = Util.getUserAgent(context, "ExoDemo");
        CyteroApplication.getInstance().getAppComponent().inject(this);
        mMainHandler = new Handler();
        mExtractorsFactory = new DefaultExtractorsFactory();
    }

    @Override
    @Nullable
    protected SimpleExoPlayer getPlayer() {
        return mPlayer;
    }

    @Override
    public boolean isAlive() {
        return mPlayer != null;
    }

    @Override
    protected void releasePlayer() {
        DPLog.itrace(TAG, 5, "Release local player");
        if (mPlayer != null) {
            mPlayer.stop();
            releaseYoubora();
            mPlayer.removeListener(mEventLogger);
            mPlayer.removeListener(mStateListener);
            mPlayer.removeVideoListener(mVideoListener);
            mPlayer.release();
            mPlayer = null;
        }
        // Cleared even when no player exists, so a later onPlayerError falls through to the
        // completion listener instead of restarting.
        mContext = null;
    }

    /**
     * Detaches both the content and ads adapters; a new plugin is only built by initNPAW for the
     * next video.
     */
    private void releaseYoubora() {
        if (youboraPlugin != null) {
            youboraPlugin.removeAdapter();
            youboraPlugin.removeAdsAdapter();
            youboraPlugin = null;
        }
    }

    /**
     * Needs mContext already set, and attaches the Youbora adapter only if initNPAW created a
     * plugin just before.
     */
    private void createPlayer() {
        trackSelector = new CyteroTrackSelector(mClosedCaptionsManager);
        mClosedCaptionsManager.setSelector(trackSelector);
        mPlayer = ExoPlayerFactory.newSimpleInstance(mContext, trackSelector);
        setupNPAWExoPLayeerAdapter(mPlayer);
        mPlayer.addListener(mEventLogger);
        mPlayer.addListener(mStateListener);
        mPlayer.addVideoListener(mVideoListener);
    }

    /**
     * Order matters: mContext must be stored before the data source factory and initNPAW read it,
     * and initNPAW must run before createPlayer so the adapter can be attached.
     */
    private void beforeInitPlayback(Context context, VideoItem currentVideo, UrlCheckState checkStatus) {
        releasePlayer();
        mContext = context;
        mMediaDataSourceFactory = buildDataSourceFactory(true);
        if (currentVideo != null) {
            initNPAW(currentVideo);
        } else {
            releaseYoubora();
        }
        createPlayer();
    }

    @Override
    public boolean isLastUrlCheckStatusFailed() {
        // Null, meaning no URL check has run yet, counts as not failed.
        return lastUrlCheckState != null && UrlCheckState.CORRECT != lastUrlCheckState;
    }


    @Override
    protected void initPlayback(Context context, @Nullable VideoItem currentVideo, String videoUrl, String videoEncoding) {
        DPLog.d("initPlayback called for url: " + videoUrl);
        // PREPARING lets the first STATE_READY in StateListener switch to PREPARED and fire the
        // prepared callback.
        setPlaybackState(PlaybackState.PREPARING);

        lastUrlCheckState = UrlUtils.checkUrl(videoUrl);
        // Only a failed check that maps to a FailedReason is reported; a null reason is shown on
        // screen but not sent to analytics.
        if (lastUrlCheckState != UrlCheckState.CORRECT) {
            FailedReason failedReason = UrlUtils.getFailedReason(lastUrlCheckState);
            if (failedReason != null) {
                VideoGroup currentChannel = DataProvider.getInstance().getChannel();
                Playlist currentPlaylist = DataProvider.getInstance().getPlaylist();
                AnalyticsHelper.failedPlayback(
                        currentVideo != null ? currentVideo : DataProvider.getInstance().getCurrentVideo(),
                        currentChannel != null ? currentChannel : currentPlaylist, //if channel is null the playlist is reported instead
                        failedReason);
            }
        }

        beforeInitPlayback(context, currentVideo, lastUrlCheckState);

        // For example, a PRIVATE result prepares the asset from STUB_VIDEO_FAIL_PLAYBACK_URL, and
        // refreshErrorState below shows the private message over it.
        MediaSource mediaSource = buildMediaSource(
                lastUrlCheckState == UrlCheckState.CORRECT ? Uri.parse(videoUrl) : Uri.parse(STUB_VIDEO_FAIL_PLAYBACK_URL),
                videoEncoding
        );

        // Prepares without setting playWhenReady; playback begins only when startPlayback is
        // called.
        mPlayer.prepare(mediaSource);

        if (UrlCheckState.CORRECT == lastUrlCheckState) {
            AnalyticsHelper.onInitPlayback();
        }

        // The overlay container is looked up in the surface's parent, so with no surface or no
        // container neither the error state nor the subtitles are set up.
        @Nullable ViewParent parent = getVideoSurface() != null ? getVideoSurface().getParent() : null;

        if (parent != null && parent instanceof ViewGroup) {
            FrameLayout overlayContainer = ((ViewGroup) parent).findViewById(R.id.video_extra_container);
            if (overlayContainer != null) {
                refreshErrorState(lastUrlCheckState, overlayContainer);
                initSubtitlesView(overlayContainer);
            }
        }


    }

    /**
     * The lambda captures the SubtitleView found now; if none exists, cues are still logged but
     * not drawn.
     */
    private void initSubtitlesView(ViewGroup overlayContainer) {
        SubtitleView subtitles = overlayContainer.findViewById(R.id.subtitles);
        mPlayer.setTextOutput(cues -> {
            if (subtitles != null) {
                subtitles.onCues(cues);
            }
            DPLog.d("TextOutput " + (cues.size() > 0 ? cues.get(0).text.toString() : "Emty cues"));
        });
    }

    /**
     * The four failure states map to their own string resources; CORRECT and any other state hide
     * the message left over from a previous video.
     */
    private void refreshErrorState(UrlCheckState checkStatus, ViewGroup vg) {
        DPLog.d("Show error state " + checkStatus);

        // The cast assumes the playback_failed view is a FailedPlaybackTextView and that the
        // container has one.
        FailedPlaybackTextView playbackFailed = (FailedPlaybackTextView) vg.findViewById(R.id.playback_failed);
        switch (checkStatus) {
            case UNPLAYBLE:
                playbackFailed.showError(R.string.playback_failed_unplayble);
                break;
            case PRIVATE:
                playbackFailed.showError(R.string.playback_failed_private);
                break;
            case GEOBLOCKING:
                playbackFailed.showError(R.string.playback_failed_geoblocking);
                break;
            case UNAUTHORIZED:
                playbackFailed.showError(R.string.playback_failed_unauthorized);
                break;
            default:
                playbackFailed.hideError();

        }

    }

    @Override
    public void initRawLoopedPlayback(Context context, int rawVideo, SimpleExoPlayer.VideoListener videoListener) {
        // Passing no video item means no Youbora tracking for the looped raw video.
        beforeInitPlayback(context, null, UrlCheckState.CORRECT);


        Uri videoUri = RawResourceDataSource.buildRawResourceUri(rawVideo);
        // The data source is opened once here and the same instance is handed out on every
        // createDataSource call; an open failure is only logged.
        final RawResourceDataSource dataSource = new RawResourceDataSource(context);
        try {
            dataSource.open(new DataSpec(videoUri));
        } catch (RawResourceDataSource.RawResourceDataSourceException e) {
            DPLog.e(e);
        }
        ExtractorMediaSource videoSource = new ExtractorMediaSource(videoUri,
                new DataSource.Factory() {
                    @Override
                    public DataSource createDataSource() {
                        return dataSource;
                    }
                }, mExtractorsFactory, mMainHandler, mEventLogger);

        // Unlike initPlayback, this starts at once and loops forever through REPEAT_MODE_ALL.
        mPlayer.setRepeatMode(Player.REPEAT_MODE_ALL);
        // The caller's listener is added alongside the internal VideoListener, so both get size
        // changes.
        mPlayer.addVideoListener(videoListener);
        mPlayer.setPlayWhenReady(true);
        mPlayer.prepare(videoSource);
    }


    /**
     * Picks the source type: an "hls" encoding forces HLS; otherwise the type comes from the last
     * path segment, and an "enc" query value overrides it, so "...?enc=m3u8" becomes ".m3u8",
     * which the library maps to HLS.
     */
    private MediaSource buildMediaSource(Uri uri, String successSupportedContentType) {
        @C.ContentType int type;
        if ("hls".equalsIgnoreCase(successSupportedContentType)) {
            type = C.TYPE_HLS;
        } else {
            type = Util.inferContentType(uri.getLastPathSegment());
            String strutsPar = uri.getQueryParameter("enc");

            if (!TextUtils.isEmpty(strutsPar)) {
                type = Util.inferContentType("." + strutsPar);
            }
        }

        switch (type) {
            case C.TYPE_HLS:
                DPLog.dt(TAG, "HLS source: [%s]", uri);
                // The 0 is the minimum loadable retry count passed to the library.
                return new HlsMediaSource(uri, mMediaDataSourceFactory, 0,
                        mMainHandler, mEventLogger);
            case C.TYPE_OTHER:
                DPLog.dt(TAG, "OTHER source: [%s]", uri);
                // Arguments after the listener are no custom cache key and a 1 MiB interval
                // between checks on whether loading should continue.
                return new ExtractorMediaSource(uri, mMediaDataSourceFactory, mExtractorsFactory, 0,
                        mMainHandler, mEventLogger, null, 1024 * 1024);
            default: {
                // Types such as DASH or SmoothStreaming reach here, and the exception leaves
                // initPlayback after the old player has been replaced.
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        // true selects the shared meter; false builds the factories without bandwidth tracking.
        return buildDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    private DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // DefaultDataSourceFactory serves local schemes such as asset URIs itself and hands HTTP
        // URIs to the HTTP factory, so the failure asset and remote videos use the same factory.
        return new DefaultDataSourceFactory(mContext, bandwidthMeter, buildHttpDataSourceFactory(bandwidthMeter));
    }

    private HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultHttpDataSourceFactory(mUserAgent, bandwidthMeter);
    }

    @Override
    protected void startPlayback() {
        if (mPlayer != null) {
            mPlayer.setPlayWhenReady(true);
        }
    }

    @Override
    protected void stopPlayback() {
        if (mPlayer != null) {
            // Stopping fully releases the player, so isAlive turns false and a new init call is
            // needed before playing again.
            releasePlayer();
        }
    }

    @Override
    protected void pausePlayback() {
        if (mPlayer != null) {
            mPlayer.setPlayWhenReady(false);
        }
    }

    @Override
    protected void seekPlaybackTo(long positionMs) {
        if (mPlayer != null) {
            mPlayer.seekTo(positionMs);
        }
    }

    @Override
    public void setPlaybackSurface(Surface surface) {
        if (mPlayer != null) {
            mPlayer.setVideoSurface(surface);
        }
    }

    @Override
    public void onIMAAdsLoaded(AdsManager adsManager) {
        // The IMA ads adapter is attached only while a Youbora plugin exists for the current
        // video.
        if (youboraPlugin != null) {
            youboraPlugin.setAdsAdapter(new ImaAdapter(adsManager));
        }
    }

    @Override
    public long getCurrentPosition() {
        // With no player both position and duration read as 0.
        if (mPlayer == null) {
            return 0;
        }
        return mPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        if (mPlayer == null) {
            return 0;
        }
        return mPlayer.getDuration();
    }

    /**
     * Forwards only width and height to the base-class size listener and ignores rotation and
     * pixel ratio.
     */
    private class VideoListener implements SimpleExoPlayer.VideoListener {

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            if (mOnVideoSizeChangedListener != null) {
                mOnVideoSizeChangedListener.onVideoSizeChanged(width, height);
            }
        }

        @Override
        public void onRenderedFirstFrame() {

        }
    }

    private class StateListener implements ExoPlayer.EventListener {
        /**
         * Starts at 0, which matches none of the Player states tested below, so the first READY
         * does not count as a resume.
         */
        int lastPlaybackState = 0;

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            DPLog.checkpoint(TAG);
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            DPLog.it(TAG, "onLoadingChanged: [%s]", isLoading);
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            DPLog.it(TAG, "onPlayerStateChanged: [%s]", playbackStateToString(playbackState));

            switch (playbackState) {
                // Buffering is reported to analytics as a pause and to the buffering listener as
                // started.
                case Player.STATE_BUFFERING:
                    AnalyticsHelper.videoPlayingPaused();
                    if (mBufferingListener != null) {
                        mBufferingListener.onBufferingStateChanged(true);
                    }
                    break;
                case Player.STATE_READY: {
                    // Only the first READY after initPlayback moves PREPARING to PREPARED; later
                    // READY states after seeks or rebuffering skip this.
                    if (mPlaybackState == PlaybackState.PREPARING) {
                        setPlaybackState(PlaybackState.PREPARED);
                        if (mOnPreparedListener != null) {
                            mOnPreparedListener.onPrepared();
                        }

                    }

                    // A resume is reported only after BUFFERING or IDLE while playWhenReady is
                    // set; for example BUFFERING then READY while playing counts, but READY while
                    // paused does not.
                    if ((lastPlaybackState == Player.STATE_BUFFERING || lastPlaybackState == Player.STATE_IDLE)
                            && getPlayer() != null && getPlayer().getPlayWhenReady()) {
                        AnalyticsHelper.videoPlayingResumed();
                    }

                    if (mBufferingListener != null) {
                        mBufferingListener.onBufferingStateChanged(false);
                    }

                }
                break;
                case Player.STATE_ENDED: {
                    // Completion analytics get the position and duration read at the moment of
                    // ending.
                    AnalyticsHelper.videoPlayingCompleted(mPlayer.getCurrentPosition(), mPlayer.getDuration());
                    if (mOnCompletionListener != null) {
                        mOnCompletionListener.onCompletion();
                    }
                    break;
                }
            }
            // Saved after the switch so the READY branch compares against the state before this
            // one.
            lastPlaybackState = playbackState;
        }

        private String playbackStateToString(int state) {
            switch (state) {
                case Player.STATE_READY:
                    return "READY";
                case Player.STATE_BUFFERING:
                    return "BUFFERING";
                case Player.STATE_ENDED:
                    return "ENDED";
                case Player.STATE_IDLE:
                    return "IDLE";
                default:
                    return "Unknown state: " + state;
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {
            // An error listener that returns true takes over and nothing else happens.
            if (mOnErrorListener != null && mOnErrorListener.handleError(e)) {
                return;
            }

            if (mContext != null) {
                // Restarting through initPlayback lets the URL check pick what to play and show
                // the error state; the null video item also drops Youbora for this attempt.
                initPlayback(mContext, null, "video/unplayable", null);
            } else if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion();
            }

        }

        @Override
        public void onPositionDiscontinuity(int reason) {

        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            DPLog.checkpoint();
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {

        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

        }

        @Override
        public void onSeekProcessed() {

        }


    }

    /**
     * Runs only when the account code resource is not blank, and needs mContext set; live content
     * covers both live events and EPG items.
     */
    private void initNPAW(VideoItem currentVideo) {
        if (!mContext.getResources().getString(R.string.npaw_account_code).trim().isEmpty()) {
            // The Youbora debug level is set for the whole library, not just this plugin.
            YouboraLog.setDebugLevel(YouboraLog.Level.VERBOSE);
            Options options = YouboraConfigManager.Companion.getInstance().getOptions(mContext);
            options.setAccountCode(mContext.getResources().getString(R.string.npaw_account_code));
            options.setContentTitle(currentVideo.getTitle());
            options.setContentResource(currentVideo.getUrl());
            options.setContentIsLive(currentVideo.isLiveEvent() || currentVideo.isEpg());

            String extraParam1 = mContext.getResources().getString(R.string.npaw_extra_param_1);

            // The extra parameter is set only when its resource is non-empty.
            if (!extraParam1.isEmpty()) {
                options.setExtraparam1(extraParam1);
            }

            youboraPlugin = new Plugin(options);

            // fireInit happens before the player exists; createPlayer attaches the ExoPlayer
            // adapter afterwards.
            youboraPlugin.fireInit();
        }

    }

    private void setupNPAWExoPLayeerAdapter(ExoPlayer player) {
        if (youboraPlugin != null) {
            Exoplayer2Adapter adapter = new Exoplayer2Adapter(player);
            // The shared meter lets Youbora read the same bandwidth data that the HTTP data
            // sources record.
            adapter.setBandwidthMeter(BANDWIDTH_METER);
            youboraPlugin.setAdapter(adapter);
        }
    }

    @Override
    public void getSubtitles() {
        mPlayer.getCurrentManifest();
    }
}
