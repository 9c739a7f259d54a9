/*
 * Stand-in for leanback-v17's PlaybackGlueHost (leanback is not served here): the UI a playback
 * glue is attached to (a video fragment): its lifecycle, the controls row and its presenter, key
 * and action events, and the player events the UI shows.
 */
package android.support.v17.leanback.media;

import android.support.v17.leanback.widget.OnActionClickedListener;
import android.support.v17.leanback.widget.PlaybackRowPresenter;
import android.support.v17.leanback.widget.PlaybackSeekUi;
import android.support.v17.leanback.widget.Row;
import android.view.View;

public abstract class PlaybackGlueHost {

    /** The host's lifecycle, passed on to the glue. */
    public static abstract class HostCallback {
        public void onHostStart() {
        }

        public void onHostStop() {
        }

        public void onHostResume() {
        }

        public void onHostPause() {
        }

        public void onHostDestroy() {
        }
    }

    /** Player events the host shows (video size, buffering, errors). */
    public static class PlayerCallback {
        public void onBufferingStateChanged(boolean start) {
        }

        public void onError(int errorCode, CharSequence errorMessage) {
        }

        public void onVideoSizeChanged(int videoWidth, int videoHeight) {
        }
    }

    private PlaybackGlue mGlue;

    /**
     * This stub drops the callback, so no host lifecycle call ever reaches the glue; leanback's
     * host keeps it.
     */
    public void setHostCallback(HostCallback callback) {
    }

    public void setOnKeyInterceptListener(View.OnKeyListener onKeyListener) {
    }

    public void setOnActionClickedListener(OnActionClickedListener listener) {
    }

    public void setPlaybackRow(Row row) {
    }

    public void setPlaybackRowPresenter(PlaybackRowPresenter presenter) {
    }

    public void notifyPlaybackRowChanged() {
    }

    public void setPlaybackSeekUiClient(PlaybackSeekUi.Client client) {
    }

    public void showControlsOverlay(boolean runAnimation) {
    }

    public void hideControlsOverlay(boolean runAnimation) {
    }

    public PlayerCallback getPlayerCallback() {
        return null;
    }

    /** Detaches the glue attached before (if any) and attaches the given one. */
    final void attachToGlue(PlaybackGlue glue) {
        if (mGlue != null) {
            mGlue.onDetachedFromHost();
        }
        mGlue = glue;
        if (mGlue != null) {
            mGlue.onAttachedToHost(this);
        }
    }
}
