/*
 * Defines the actions that discover-list adapters, binders and holders hand back to their host.
 * These are featured clicks and info requests, channel selection and loading, playlist selection,
 * and channel details. Implementations receive the model objects directly.
 */
package co.cytero.videoapp.ui.fragment.discover;

import android.support.v7.widget.RecyclerView;

import co.cytero.core.api.model.Channel;
import co.cytero.core.api.model.FeaturedVideoItem;
import co.cytero.core.api.model.Playlist;

public interface InnerDiscoveryCallbacks {
    void onFeaturedVideoClick(FeaturedVideoItem item);

    void openVideoInfo(FeaturedVideoItem item);

    /**
     * position is a boxed Integer and so may be null.
     */
    void openVideoInfo(Channel channel, Integer position);

    void sendChannelSelected(Channel channel, Integer position);

    void showOrRequestChannel(Channel channel, ShelfViewHolder channelHolder);

    void loadMoreVideosIfNeeded(RecyclerView recyclerView, Channel channel);

    void onPlaylistSelected(Playlist playlist);

    void onChannelDetailsClick(Channel channel);
}
