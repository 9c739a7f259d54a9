/*
 * Callback contract for reacting to a chosen channel, live event or movie. The three
 * onChannelSelected overloads differ in whether they carry a starting video, a page number and a
 * video list.
 */
package co.cytero.videoapp.ui.event;

import co.cytero.core.api.model.Category;
import co.cytero.core.api.model.Channel;
import co.cytero.core.api.model.VideoItem;

import java.util.ArrayList;

public interface ChannelSelectedListener {
    void onChannelSelected(Category category, Channel channel, VideoItem video);
    void onChannelSelected(Category category, Channel channel, VideoItem video, ArrayList<VideoItem> vodList);
    void onChannelSelected(Category category, Channel channel, int page, ArrayList<VideoItem> vodList);
    void onLiveEventSelected(Channel channel, VideoItem currentLiveEvent);
    void onMovieSelected(Channel channel, VideoItem movie);
}
