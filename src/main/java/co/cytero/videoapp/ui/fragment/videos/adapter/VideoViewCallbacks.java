/*
 * Declares what a video row asks its host: live state, index, cast device, height.
 */
package co.cytero.videoapp.ui.fragment.videos.adapter;

public interface VideoViewCallbacks {
    boolean isLive();

    int getCurrentVideoIndex();

    String getCastingDeviceName();

    int getVideoHeight();
}
