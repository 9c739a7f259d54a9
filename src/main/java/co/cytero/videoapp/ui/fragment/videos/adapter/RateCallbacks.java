/*
 * Declares what a rate button triggers: the welcome screen, rating and unrating.
 */
package co.cytero.videoapp.ui.fragment.videos.adapter;

import co.cytero.core.api.model.VideoItem;

public interface RateCallbacks {
    void showWelcomeScreen();
    void unrate(VideoItem video);
    void rate(VideoItem video, boolean is_liked, VideoViewHolder holder);
}
