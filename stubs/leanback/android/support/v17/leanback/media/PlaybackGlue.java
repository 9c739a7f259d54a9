/*
 * Stand-in for leanback-v17's PlaybackGlue (leanback is not served here), written from the TV
 * app's callers: a player's controller attached to a host (setHost), with player callbacks for the
 * prepared and play state and the end of playback.
 */
package android.support.v17.leanback.media;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public abstract class PlaybackGlue {

    public static abstract class PlayerCallback {
        public void onPreparedStateChanged(PlaybackGlue glue) {
        }

        public void onPlayStateChanged(PlaybackGlue glue) {
        }

        public void onPlayCompleted(PlaybackGlue glue) {
        }
    }

    private final Context mContext;
    private PlaybackGlueHost mPlaybackGlueHost;
    private final ArrayList<PlayerCallback> mPlayerCallbacks = new ArrayList<>();

    public PlaybackGlue(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public boolean isPrepared() {
        return true;
    }

    public void addPlayerCallback(PlayerCallback playerCallback) {
        mPlayerCallbacks.add(playerCallback);
    }

    public void removePlayerCallback(PlayerCallback callback) {
        mPlayerCallbacks.remove(callback);
    }

    /** A copy, so a callback may remove itself while being called. */
    protected List<PlayerCallback> getPlayerCallbacks() {
        return new ArrayList<>(mPlayerCallbacks);
    }

    public boolean isPlaying() {
        return false;
    }

    public void play() {
    }

    public void pause() {
    }

    public final void setHost(PlaybackGlueHost host) {
        if (mPlaybackGlueHost == host) {
            return;
        }
        if (mPlaybackGlueHost != null) {
            mPlaybackGlueHost.attachToGlue(null);
        }
        mPlaybackGlueHost = host;
        if (mPlaybackGlueHost != null) {
            mPlaybackGlueHost.attachToGlue(this);
        }
    }

    public PlaybackGlueHost getHost() {
        return mPlaybackGlueHost;
    }

    /** Follows the host's lifecycle; the glue lets go of a destroyed host. */
    protected void onAttachedToHost(PlaybackGlueHost host) {
        mPlaybackGlueHost = host;
        mPlaybackGlueHost.setHostCallback(new PlaybackGlueHost.HostCallback() {
            @Override
            public void onHostStart() {
                PlaybackGlue.this.onHostStart();
            }

            @Override
            public void onHostStop() {
                PlaybackGlue.this.onHostStop();
            }

            @Override
            public void onHostResume() {
                PlaybackGlue.this.onHostResume();
            }

            @Override
            public void onHostPause() {
                PlaybackGlue.this.onHostPause();
            }

            @Override
            public void onHostDestroy() {
                setHost(null);
            }
        });
    }

    protected void onDetachedFromHost() {
        if (mPlaybackGlueHost != null) {
            mPlaybackGlueHost.setHostCallback(null);
            mPlaybackGlueHost = null;
        }
    }

    protected void onHostStart() {
    }

    protected void onHostStop() {
    }

    protected void onHostResume() {
    }

    protected void onHostPause() {
    }
}
