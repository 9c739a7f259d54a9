/*
 * Runs one ExoPlayer-backed local video and keeps its playback state, listeners, bound surface,
 * subtitle list and a MediaMetadataRetriever used for still frames, while subclasses do the player
 * work through abstract hooks. A caller builds it with an optional SavedState and calls init with
 * a surface and URL. init calls initPlayback and, on a background thread, points the retriever at
 * the same URL. When the subclass reports readiness through onPrepared, the state becomes PREPARED
 * and the manifest's subtitle tracks are published. Start, pause, resume and stop call the hooks
 * and then setPlaybackState, which notifies the state listener. getState saves state and position
 * for a later instance, and release drops listeners and frees the player and the retriever.
 */
package co.cytero.videoapp.playback.local;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.view.Surface;

import co.cytero.core.api.model.VideoItem;
import co.cytero.core.util.AnalyticsHelper;
import co.cytero.core.util.DPLog;
import co.cytero.core.util.RemoteLog;
import co.cytero.videoapp.ads.IAdsPlayerConnector;
import co.cytero.videoapp.playback.PlaybackManager;
import co.cytero.videoapp.playback.CyteroPlayer;
import co.cytero.videoapp.ui.view.VideoSurfaceView;
import co.cytero.videoapp.util.LogTags;
import co.cytero.videoapp.util.NonFatalException;
import co.cytero.videoapp.util.PlaybackState;

import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.hls.HlsManifest;
import com.google.android.exoplayer2.source.hls.playlist.HlsMasterPlaylist;
import com.google.android.exoplayer2.source.hls.playlist.HlsMasterPlaylist.HlsUrl;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static co.cytero.videoapp.util.PlaybackState.IDLE;
import static co.cytero.videoapp.util.PlaybackState.PAUSED;
import static co.cytero.videoapp.util.PlaybackState.PLAYING;
import static co.cytero.videoapp.util.PlaybackState.PREPARED;

public abstract class CyteroLocalPlayer extends CyteroPlayer implements IAdsPlayerConnector {

    protected static final String TAG = LogTags.LOCAL_PLAYBACK;

    /**
     * The listeners are package-private so that subclasses in this package can call them directly;
     * release sets all five to null.
     */
    OnPreparedListener mOnPreparedListener;
    private PlaybackStateChangedListener mPlaybackStateChangedListener;
    OnErrorListener mOnErrorListener;
    OnCompletionListener mOnCompletionListener;
    BufferingListener mBufferingListener;

    /**
     * This is read and written under the instance lock by getPlaybackState and setPlaybackState;
     * the constructor seeds it from a SavedState.
     */
    PlaybackState mPlaybackState;
    /**
     * init records this even when it bails out for a null surface; stop clears it, and
     * isUrlSelected compares against it.
     */
    private String mCurrentUrl;

    /**
     * There is a single retriever for the object's lifetime: init points it at each new URL, and
     * release frees it.
     */
    private final MediaMetadataRetriever mMediaMetadataRetriever = new MediaMetadataRetriever();
    /**
     * This is volatile so that a surface bound in init or cleared in clearCurrentSurface is seen
     * by other threads reading it without the lock.
     */
    private volatile VideoSurfaceView mVideoSurface;
    /**
     * A BehaviorSubject replays the latest list to new subscribers; init pushes an empty list so
     * they never see the previous video's tracks.
     */
    public BehaviorSubject<List<HlsUrl>> mSubtitlesSubkject = BehaviorSubject.create();

    /**
     * Forwards the decoded video size to the bound surface; the size is dropped if no surface is
     * bound yet.
     */
    OnVideoSizeChangedListener mOnVideoSizeChangedListener = new OnVideoSizeChangedListener() {

        @Override
        public void onVideoSizeChanged(int videoWidth, int videoHeight) {
            if (mVideoSurface != null) {
                mVideoSurface.setVideoSize(videoWidth, videoHeight);
            }
        }
    };

    /**
     * The player may be absent; sendStopPlayerEvent checks for null before reading the position.
     */
    @Nullable
    protected abstract SimpleExoPlayer getPlayer();

    protected abstract void initPlayback(Context context, VideoItem videoItem, String url, String licenseServiceUrl);

    public abstract void getSubtitles();

    protected abstract void seekPlaybackTo(long initPosition);

    protected abstract void startPlayback();

    protected abstract void pausePlayback();

    protected abstract void stopPlayback();

    protected abstract void releasePlayer();

    /**
     * A null state means a fresh start: IDLE at position 0. Otherwise the saved position waits in
     * mInitPosition until a start or resume seeks to it.
     */
    CyteroLocalPlayer(SavedState state) {
        mPlaybackState = state == null ? IDLE : state.playbackState;
        mInitPosition = state == null ? 0 : state.position;
    }

    public boolean isPlaying() {
        return mPlaybackState.isPlaying();
    }

    public void setPlaybackStateChangedListener(PlaybackStateChangedListener playbackStateChangedListener) {
        mPlaybackStateChangedListener = playbackStateChangedListener;
    }

    public void setBufferingListener(BufferingListener bufferingListener) {
        mBufferingListener = bufferingListener;
    }

    public void setOnPreparedListener(OnPreparedListener onPreparedListener) {
        mOnPreparedListener = onPreparedListener;
    }

    public void setOnErrorListener(@Nullable OnErrorListener onErrorListener) {
        mOnErrorListener = onErrorListener;
    }

    public void setOnCompletionListener(OnCompletionListener onCompletionListener) {
        mOnCompletionListener = onCompletionListener;
    }

    /**
     * Reports the stop with the current position and duration; nothing is sent when there is no
     * player.
     */
    private void sendStopPlayerEvent() {
        SimpleExoPlayer player = getPlayer();
        if (player != null) {
            AnalyticsHelper.videoPlayingStopped(player.getCurrentPosition(), player.getDuration(), true);
        }
    }

    /**
     * The analytics event goes first because it reads position and duration from the player that
     * releasePlayer tears down. Listeners are cleared before that, so later state changes notify
     * nobody.
     */
    public void release() {
        sendStopPlayerEvent();
        mOnPreparedListener = null;
        mPlaybackStateChangedListener = null;
        mOnErrorListener = null;
        mOnCompletionListener = null;
        mBufferingListener = null;
        releasePlayer();
        try {
            // A failure to free the retriever is only logged, so release does not throw.
            mMediaMetadataRetriever.release();
        } catch (java.io.IOException e) {
            DPLog.et(TAG, e);
        }
    }

    public VideoSurfaceView getVideoSurface() {
        return mVideoSurface;
    }

    public abstract void setPlaybackSurface(Surface videoSurface);

    /**
     * Reuses the surface already bound; if none is bound, the full overload records the URL and
     * returns without starting anything.
     */
    public void init(Context context, VideoItem videoItem, String url, String licenseServiceUrl) {
        init(context, mVideoSurface, videoItem, url, licenseServiceUrl);
    }

    public synchronized void init(Context context, VideoSurfaceView videoSurfaceView, VideoItem videoItem, final String url,
                                  String licenseServiceUrl) {
        // The subtitle list is reset before the surface check, so even an aborted init clears the
        // old tracks.
        mSubtitlesSubkject.onNext(new ArrayList<HlsUrl>());
        mCurrentUrl = url;
        if (videoSurfaceView == null) {
            DPLog.wt(LogTags.SURFACE, "Empty surface");
            return;
        }
        DPLog.dt(LogTags.SURFACE, "Init playback with surface [%s], available [%s]", DPLog.asString(videoSurfaceView),
                videoSurfaceView.isAvailable());
        mVideoSurface = videoSurfaceView;
        DPLog.dt(TAG, "Init playback: [%s]", url);
        initPlayback(context, videoItem, url, licenseServiceUrl);

        // Stub URLs are never given to the retriever.
        if (!PlaybackManager.Companion.isStubVideo(url)) {
            // Setting the data source may block on network, so do it off the caller's thread
            new Thread(() -> {
                try {
                    // Failures here are reported as non-fatal and only logged. Until this
                    // succeeds, getFrameAt's call fails inside its own try block and the result is
                    // null.
                    mMediaMetadataRetriever.setDataSource(url, new HashMap<>());
                } catch (Exception e) {
                    RemoteLog.sendNonFatal(new NonFatalException("Cannot set MediaMetadataRetriever data source for url " + url, e));
                    DPLog.et(TAG, e);
                }
            }).start();
        }
    }

    /**
     * Returns null on any failure. The millisecond argument is scaled to microseconds, e.g. 1500
     * ms becomes 1,500,000 µs. OPTION_CLOSEST_SYNC picks the nearest sync frame, so the image may
     * come from slightly before or after that time.
     */
    public Bitmap getFrameAt(long positionMs) {
        DPLog.dt(TAG, "Creating frame for position [%s]", positionMs);
        Bitmap bitmap = null;
        try {
            // getFrameAtTime expects microseconds
            bitmap = mMediaMetadataRetriever.getFrameAtTime(positionMs * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            DPLog.it(TAG, "Frame: [%s]", bitmap);
        } catch (Exception e) {
            DPLog.et(TAG, "Creating frame failed");
            DPLog.et(TAG, e);
            RemoteLog.sendNonFatal(e);
        }
        return bitmap;
    }

    /**
     * Synchronized with the state accessors. Subtitles are refreshed here because the manifest is
     * only available once the player is prepared.
     */
    public synchronized void onPrepared() {
        DPLog.it(TAG, "PREPARED init position: [%s], playback state: [%s]", mInitPosition, mPlaybackState);
        setPlaybackState(PREPARED);
        refreshSubtitles();
    }

    public Observable<List<HlsUrl>> onSubtitlesChanged() {
        return mSubtitlesSubkject;
    }

    /**
     * Publishes the HLS master playlist's subtitle renditions; when there is no manifest yet,
     * subscribers keep the previous list.
     */
    public void refreshSubtitles() {
        HlsManifest currentManifest = (HlsManifest) getPlayer().getCurrentManifest();
        DPLog.d("Refresh subtitles in progress, currentManifest = " + currentManifest);
        if (currentManifest != null) {
            HlsMasterPlaylist masterPlaylist = currentManifest.masterPlaylist;
            List<HlsUrl> subtitles = masterPlaylist.subtitles;
            mSubtitlesSubkject.onNext(subtitles);
        }
    }

    /**
     * Any state other than PAUSED starts playback, so a user pause is never overridden. Example:
     * with a restored position of 30000 and startFromTheBeginning false, it seeks to 30000 and
     * then zeroes mInitPosition so later starts do not jump back. When the flag is true, the saved
     * position is discarded without seeking.
     */
    public void startPlaybackIfNeeded(boolean startFromTheBeginning) {
        DPLog.dt(TAG, "startPlaybackIfNeeded, state: [%s], from the beginning: [%s]", mPlaybackState, startFromTheBeginning);
        if (mPlaybackState != PAUSED) {
            setPlaybackState(PLAYING);
            if (!startFromTheBeginning) {
                DPLog.it(TAG, "Should start from [%s]", mInitPosition);
                seekPlaybackTo(mInitPosition);
            }
            mInitPosition = 0;
            startPlayback();
        }
    }

    public synchronized PlaybackState getPlaybackState() {
        return mPlaybackState;
    }

    /**
     * The listener runs synchronously on the calling thread while the instance lock is held.
     */
    protected synchronized void setPlaybackState(PlaybackState playbackState) {
        DPLog.vt(TAG, "Setting playback state: [%s] (was %s)", playbackState, mPlaybackState);
        mPlaybackState = playbackState;
        if (mPlaybackStateChangedListener != null) {
            mPlaybackStateChangedListener.onPlaybackStateChanged(playbackState);
        }
    }

    public abstract void initRawLoopedPlayback(Context context, int videoId, SimpleExoPlayer.VideoListener videoListener);

    public void seekTo(long position) {
        seekPlaybackTo(position);
    }

    /**
     * The analytics event is sent before stopPlayback while the position can still be read.
     * Clearing the URL makes isUrlSelected false, and the surface is detached before the state
     * returns to IDLE.
     */
    public void stop() {
        sendStopPlayerEvent();
        DPLog.itrace(TAG, 4, "STOP Media player [%s]", getPlayer());
        mCurrentUrl = null;
        stopPlayback();
        clearCurrentSurface();
        setPlaybackState(IDLE);
    }

    /**
     * Pauses even when already paused, unlike pause; the argument records which paused state to
     * enter.
     */
    public void forcePause(PlaybackState playbackState) {
        DPLog.it(TAG, "FORCE PAUSE (%s) Media player [%s]", playbackState, getPlayer());
        pausePlayback();
        setPlaybackState(playbackState);
        AnalyticsHelper.videoPlayingPaused();
    }

    public void pause(PlaybackState playbackState) {
        DPLog.it(TAG, "PAUSE (%s) Media player [%s]", playbackState, getPlayer());
        // A second pause becomes a no-op, so the pause analytics event is not sent twice.
        if (mPlaybackState.isPaused()) {
            DPLog.it(TAG, "PAUSE Media player has paused already (but playOnReady flag can be an active)");
            return;
        }
        pausePlayback();
        setPlaybackState(playbackState);
        AnalyticsHelper.videoPlayingPaused();
    }

    /**
     * Resumes only from PREPARED or from a state that says it should be playing. Here a pending
     * restored position is applied after playback starts, whereas startPlaybackIfNeeded seeks
     * before starting.
     */
    public void resumeIfNotPaused() {
        DPLog.it(TAG, "resumeIfNotPaused, state [%s]", mPlaybackState);
        if (mPlaybackState == PlaybackState.PREPARED || mPlaybackState.shouldBePlayed()) {
            resume();
            if (mInitPosition > 0) {
                seekPlaybackTo(mInitPosition);
                mInitPosition = 0;
            }
        }
    }

    public void resume() {
        DPLog.it(TAG, "RESUME Media player [%s]", getPlayer());
        startPlayback();
        setPlaybackState(PLAYING);
        AnalyticsHelper.videoPlayingResumed();
    }

    /**
     * Detaches the player from the surface first and then forgets the reference, so init must bind
     * a surface again.
     */
    private void clearCurrentSurface() {
        if (mVideoSurface != null) {
            DPLog.vt(LogTags.SURFACE, "Clearing current surface");
            setPlaybackSurface(null);
            mVideoSurface = null;
        }
    }

    /**
     * Null-safe: the result is false before any init and after stop.
     */
    public boolean isUrlSelected(String url) {
        return mCurrentUrl != null && mCurrentUrl.equals(url);
    }

    public abstract boolean isLastUrlCheckStatusFailed();

    /**
     * The snapshot can be parcelled and handed to the constructor of a later instance.
     */
    public SavedState getState() {
        return new SavedState(mPlaybackState, getCurrentPosition());
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(int videoWidth, int videoHeight);
    }

    public abstract void onIMAAdsLoaded(AdsManager adsManager);

    /**
     * The bound surface's dimensions are reported to the ads connector.
     */
    @Override
    public int getVideoSurfaceHeight() {
        return getVideoSurface().getHeight();
    }

    @Override
    public int getVideoSurfaceWidth() {
        return getVideoSurface().getWidth();
    }

    /**
     * The parcel layout is the state as a Serializable followed by the position as a long; writer
     * and reader must keep that order.
     */
    public static class SavedState implements Parcelable {

        final PlaybackState playbackState;
        final long position;

        SavedState(PlaybackState playbackState, long position) {
            this.playbackState = playbackState;
            this.position = position;
        }

        /**
         * Reads the fields in the same order that writeToParcel wrote them.
         */
        private SavedState(Parcel in) {
            playbackState = (PlaybackState) in.readSerializable();
            position = in.readLong();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeSerializable(playbackState);
            dest.writeLong(position);
        }

        /**
         * Android's Parcelable contract needs this static CREATOR to rebuild instances from a
         * Parcel.
         */
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    public interface PlaybackStateChangedListener {
        void onPlaybackStateChanged(PlaybackState state);
    }

    public interface BufferingListener {
        void onBufferingStateChanged(boolean isBuffering);
    }

    public interface OnErrorListener {
        boolean handleError(Throwable error);
    }

    public interface OnCompletionListener {
        void onCompletion();
    }

    public interface OnPreparedListener {
        void onPrepared();
    }
}
