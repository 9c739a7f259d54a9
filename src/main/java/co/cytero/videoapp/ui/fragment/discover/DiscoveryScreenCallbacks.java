/*
 * Actions the host activity must handle for the Discover screen: opening channel details and
 * choosing a playlist.
 */
package co.cytero.videoapp.ui.fragment.discover;

import co.cytero.core.api.model.Channel;
import co.cytero.core.api.model.Playlist;

public interface DiscoveryScreenCallbacks {

    void onChannelDetailsClick(Channel channel);

    void onPlaylistSelected(Playlist playlist);
}
