/*
 * Declares what a paged video view offers: access to the current video and ads views, moving to a
 * page, events for the queue, videos and playback state, and updates to controls, progress,
 * loading indicator, screen-on and casting text.
 */
package co.cytero.videoapp.ui.fragment.videos;

import android.view.View;
import android.view.ViewGroup;

import co.cytero.videoapp.playback.PlaybackDestination;
import co.cytero.videoapp.util.PlaybackState;

public interface IVideosFragment {

    View getCurrentVideoView();
    ViewGroup getCurrentAdsContainer();

    void gotoVideo(int position);

    void onMomentsUpdate();
    void onQueueCleared();
    void onVideoUpdated();
    /**
     * A change to the video list arrives as the current position plus counts of videos added and
     * removed.
     */
    void onVideosUpdate(int currentPosition, int videosAdded, int videosRemoved);
    void onPlaybackStateChanged(PlaybackDestination currentDestination, PlaybackState playbackState);
    void onVideoPrepared();
    void onVideoCompleted();

    void setSimulateLandscape(boolean simulateLandscape);
    void enableVideoControls(boolean disableTouch);
    void disableVideoControls();

    void refreshPosition(long position);
    void refreshDuration(long duration);
    void refreshPositionWithDuration(long position, long duration);
    void setAdsMode(boolean adsMode);
    /**
     * Unlike the show and hide methods below, this lets the caller choose whether the change
     * animates.
     */
    void setLoadingProgressVisible(boolean visible, boolean animate);
    void showLoadingProgress();
    void hideLoadingProgress();
    void setKeepScreenOn(boolean keepScreenOn);

    void updateCastingMessage(boolean relayoutNeeded);

    boolean isAdded();

    void onOverlayOpened();
    void onOverlayClosed();
}
