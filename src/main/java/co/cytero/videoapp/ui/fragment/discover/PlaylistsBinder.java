/*
 * Binds the playlists shelf into a ShelfViewHolder. It turns on arrow scrolling, titles the shelf,
 * hides the more icon, sizes the list to the channel height and gives it a fresh PlaylistsAdapter.
 */
package co.cytero.videoapp.ui.fragment.discover;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import co.cytero.core.api.model.Playlist;
import co.cytero.videoapp.R;

public class PlaylistsBinder extends VideoGroupBinder {
    Playlist[] playlists;

    PlaylistsBinder(Playlist[] playlists) {
        // view type of the playlists shelf
        super(3);
        this.playlists = playlists;
    }

    @Override
    void bind(RecyclerView.ViewHolder holder, InnerDiscoveryCallbacks discoveryCallbacks) {
        // The cast holds because VideoGroupAdapter builds a ShelfViewHolder for type 3, the type
        // passed to super here.
        ShelfViewHolder playlistHolder = (ShelfViewHolder) holder;
        playlistHolder.setupScrolling();

        playlistHolder.title.setText(R.string.playlists);
        playlistHolder.moreIcon.setVisibility(View.GONE);
        // setupSize sets a new layout manager and clears the adapter, so it must run before the
        // adapter is set on the next line.
        playlistHolder.setupSize(R.dimen.discover_channel_height);
        playlistHolder.videos.setAdapter(new PlaylistsAdapter(playlists, discoveryCallbacks));
    }
}
