/*
 * Receives ExoPlayer player, adaptive-source and extractor-source callbacks and turns them into
 * DPLog entries under the local-playback tag; it keeps no state and never changes playback. Errors
 * are logged with their exception, and state changes as readable names via playbackStateToString.
 * Most load and format events only trigger a bare checkpoint call carrying just the tag. Callbacks
 * with empty bodies exist only because the interfaces require them.
 */
package co.cytero.videoapp.playback.local.exoplayer;

import android.support.annotation.Nullable;

import co.cytero.core.util.DPLog;
import co.cytero.videoapp.util.LogTags;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.io.IOException;

public class EventLogger implements ExoPlayer.EventListener, AdaptiveMediaSourceEventListener, ExtractorMediaSource.EventListener {

    /**
     * Shared by every log call here, so all of this listener's output can be filtered under the
     * one local-playback tag.
     */
    private static final String TAG = LogTags.LOCAL_PLAYBACK;


    @Override
    public void onLoadingChanged(boolean isLoading) {

        DPLog.vt(TAG, "Loading: [%b]", isLoading);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

        // playWhenReady is not logged; only the state, converted to text, is passed to the format.
        DPLog.it(TAG, "onEventPlayerStateChanged: [%s]", playbackStateToString(playbackState));
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {

        DPLog.et(TAG, e, "onPlayerError");
    }

    @Override
    public void onPositionDiscontinuity(int reason) {

        // The reason code goes out as its raw integer, formatted through %s, with no mapping to a
        // name.
        DPLog.wt(TAG, "onPositionDiscontinuity: [%s]", reason);
    }

    /**
     * Maps the four ExoPlayer state constants to fixed names. Any other value falls through to the
     * default, so a state of 7 becomes "Unknown state: 7" instead of failing.
     */
    private static String playbackStateToString(int playbackState) {
        switch(playbackState) {
            case ExoPlayer.STATE_IDLE:
                return "IDLE";
            case ExoPlayer.STATE_BUFFERING:
                return "BUFFERING";
            case ExoPlayer.STATE_READY:
                return "READY";
            case ExoPlayer.STATE_ENDED:
                return "ENDED";
            default:
                return "Unknown state: " + playbackState;
        }
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        // Only the tag is passed, so the new parameters never reach the log; the same holds for
        // every checkpoint call below.
        DPLog.checkpoint(TAG);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

        DPLog.checkpoint(TAG);
    }

    @Override
    public void onLoadError(IOException error) {

        // Overload from ExtractorMediaSource.EventListener, which reports only the exception; the
        // MediaSourceEventListener overload further down logs the same message.
        DPLog.et(TAG, error, "Load error");
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups,   TrackSelectionArray trackSelections) {

        DPLog.checkpoint(TAG);
    }

    @Override
    public void onDownstreamFormatChanged(int sourceId, @Nullable MediaSource.MediaPeriodId mediaPeriodId, MediaSourceEventListener.MediaLoadData mediaLoadData) {
        DPLog.checkpoint(TAG);
    }

    /**
     * Repeat-mode, shuffle and seek-processed events are dropped; the empty bodies only satisfy
     * ExoPlayer.EventListener.
     */
    @Override
    public void onRepeatModeChanged(int repeatMode) { }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) { }

    @Override
    public void onSeekProcessed() { }

    @Override
    public void onLoadStarted(int sourceId, @Nullable MediaSource.MediaPeriodId mediaPeriodId, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData) {

        DPLog.checkpoint(TAG);
    }

    @Override
    public void onLoadCompleted(int sourceId, @Nullable MediaSource.MediaPeriodId mediaPeriodId, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData) {

        DPLog.checkpoint(TAG);
    }

    @Override
    public void onLoadCanceled(int sourceId, @Nullable MediaSource.MediaPeriodId mediaPeriodId, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData) {

        DPLog.checkpoint(TAG);
    }

    @Override
    public void onLoadError(int sourceId, @Nullable MediaSource.MediaPeriodId mediaPeriodId, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {

        // wasCanceled and the load details are ignored, so a canceled load and a plain failure
        // produce identical log entries.
        DPLog.et(TAG, error, "Load error");
    }

    @Override
    public void onUpstreamDiscarded(int sourceId, MediaSource.MediaPeriodId mediaPeriodId, MediaSourceEventListener.MediaLoadData mediaLoadData) {
        DPLog.checkpoint(TAG);
    }

    /**
     * The three media-period callbacks from here down are ignored entirely.
     */
    @Override
    public void onMediaPeriodCreated(int sourceId, MediaSource.MediaPeriodId mediaPeriodId) { }

    @Override
    public void onMediaPeriodReleased(int sourceId, MediaSource.MediaPeriodId mediaPeriodId) { }

    @Override
    public void onReadingStarted(int sourceId, MediaSource.MediaPeriodId mediaPeriodId) { }

}
