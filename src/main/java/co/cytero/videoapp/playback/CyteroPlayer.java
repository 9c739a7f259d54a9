/*
 * Abstract base for a player that reports position, duration, playing status, playback state and
 * whether it is alive, and keeps an initial position.
 */
package co.cytero.videoapp.playback;

import co.cytero.videoapp.util.PlaybackState;

public abstract class CyteroPlayer {

    protected long mInitPosition;

    public abstract long getCurrentPosition();

    public abstract long getDuration();

    public abstract boolean isPlaying();

    public abstract PlaybackState getPlaybackState();

    public abstract boolean isAlive();

    /**
     * Only stores the value in the protected mInitPosition field, where subclasses can read it.
     */
    public void setInitPosition(long position){
        mInitPosition = position;
    }
}
