/*
 * Callback reporting a tapped video's adapter position and the item at that position.
 */
package co.cytero.videoapp.ui.fragment.channeldetails;

import co.cytero.core.api.model.VideoItem;

public interface ChannelsVideoItemCallback {

    void onChannelVideoSelected(int index, VideoItem item);
}
