/*
 * Stand-in for leanback-v17's PlayerAdapter (leanback is not served here): the player seen by a
 * playback glue. A player-specific subclass (ExoPlayer's LeanbackPlayerAdapter) implements the
 * transport calls and reports the player's state through getCallback().
 */
package android.support.v17.leanback.media;

public abstract class PlayerAdapter {

    /** What the adapter reports to its glue; every method does nothing unless overridden. */
    public static class Callback {
        public void onPlayStateChanged(PlayerAdapter adapter) {
        }

        public void onPreparedStateChanged(PlayerAdapter adapter) {
        }

        public void onPlayCompleted(PlayerAdapter adapter) {
        }

        public void onCurrentPositionChanged(PlayerAdapter adapter) {
        }

        public void onBufferedPositionChanged(PlayerAdapter adapter) {
        }

        public void onDurationChanged(PlayerAdapter adapter) {
        }

        public void onVideoSizeChanged(PlayerAdapter adapter, int width, int height) {
        }

        public void onError(PlayerAdapter adapter, int errorCode, String errorMessage) {
        }

        public void onBufferingStateChanged(PlayerAdapter adapter, boolean start) {
        }

        public void onMetadataChanged(PlayerAdapter adapter) {
        }
    }

    private Callback mCallback;

    public final void setCallback(Callback callback) {
        mCallback = callback;
    }

    public final Callback getCallback() {
        return mCallback;
    }

    public boolean isPrepared() {
        return true;
    }

    public abstract void play();

    public abstract void pause();

    public void next() {
    }

    public void previous() {
    }

    public void fastForward() {
    }

    public void rewind() {
    }

    public void seekTo(long positionInMs) {
    }

    /** The glue turns this on while its host is started, for onCurrentPositionChanged updates. */
    public void setProgressUpdatingEnabled(boolean enable) {
    }

    /** The PlaybackBaseControlGlue.ACTION_* flags this player supports. */
    public long getSupportedActions() {
        return PlaybackBaseControlGlue.ACTION_PLAY_PAUSE
                | PlaybackBaseControlGlue.ACTION_REWIND
                | PlaybackBaseControlGlue.ACTION_FAST_FORWARD;
    }

    public boolean isPlaying() {
        return false;
    }

    public long getDuration() {
        return 0;
    }

    public long getCurrentPosition() {
        return 0;
    }

    public long getBufferedPosition() {
        return 0;
    }

    public void onAttachedToHost(PlaybackGlueHost host) {
    }

    public void onDetachedFromHost() {
    }
}
