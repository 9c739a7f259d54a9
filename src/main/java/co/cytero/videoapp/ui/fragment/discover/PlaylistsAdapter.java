/*
 * Feeds a horizontal list of playlist tiles from a fixed array. Each tile is inflated from one
 * layout and given the playlist's title and thumbnail, and a tap on the thumbnail reports that
 * playlist through the callbacks. The item count follows the array length, so the array must not
 * be null.
 */
package co.cytero.videoapp.ui.fragment.discover;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.cytero.core.api.model.Playlist;
import co.cytero.videoapp.R;
import co.cytero.videoapp.ui.util.ViewUtil;

public class PlaylistsAdapter extends RecyclerView.Adapter<PlaylistViewHolder> {
    private final Playlist[] mPlaylists;
    private InnerDiscoveryCallbacks mDiscoveryCallbacks;

    PlaylistsAdapter(Playlist[] playlists, InnerDiscoveryCallbacks discoveryCallbacks) {
        mPlaylists = playlists;
        mDiscoveryCallbacks = discoveryCallbacks;
    }

    @Override
    public PlaylistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_playlist, parent, false);
        return new PlaylistViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PlaylistViewHolder holder, int position) {
        Playlist playlist = mPlaylists[position];
        ViewUtil.showHtmlText(holder.title, playlist.getTitle());

        // The playlist title also labels this image view in its logging.
        holder.thumb.setLogSubject("Playlist " + playlist.getTitle());
        holder.thumb.showImage(playlist.getThumbnail());

        // A new listener is created on each bind and captures this position's playlist, so a
        // recycled holder reports the playlist it currently shows.
        holder.thumb.setOnClickListener(view -> {
            // With null callbacks the tap is ignored.
            if (mDiscoveryCallbacks != null) {
                mDiscoveryCallbacks.onPlaylistSelected(playlist);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mPlaylists.length;
    }
}
