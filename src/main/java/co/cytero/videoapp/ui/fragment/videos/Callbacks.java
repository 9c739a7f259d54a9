/*
 * Declares callbacks for page and surface changes, pause and stop requests, play toggling, seeking
 * by a delta or to a position, and fragment start.
 */
package co.cytero.videoapp.ui.fragment.videos;

import co.cytero.videoapp.ui.view.VideoSurfaceView;

public interface Callbacks {
    void onVideoSurfaceUpdate(int currentPage, VideoSurfaceView view);
    void onCurrentVideoChanged(int currentPage);
    void onAutoPauseNeeded();
    void onStopCurrentVideoNeeded();
    void onToggleVideoClick();
    void onSeekBy(long delta);
    void onSeekTo(long position);
    void onPlaybackStateUpdateNeeded();
    void onVideoFragmentStarted();
}
