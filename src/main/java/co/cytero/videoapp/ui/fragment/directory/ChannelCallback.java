/*
 * Receives the channel whose grid cell was tapped, from the click listener that ChannelsAdapter
 * sets on each cell.
 */
package co.cytero.videoapp.ui.fragment.directory;

import co.cytero.core.api.model.Channel;

public interface ChannelCallback {

    void onChannelDetailsClick(Channel channel);
}
