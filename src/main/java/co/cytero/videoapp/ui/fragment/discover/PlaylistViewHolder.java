/*
 * Holds the thumbnail and title views of one playlist tile, bound by ButterKnife when the holder
 * is built; PlaylistsAdapter fills them.
 */
package co.cytero.videoapp.ui.fragment.discover;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.cytero.videoapp.R;
import co.cytero.videoapp.ui.view.CyteroImageView;

public class PlaylistViewHolder extends RecyclerView.ViewHolder {
    /**
     * Protected, so subclasses can reach these views directly.
     */
    @BindView(R.id.thumbnail)
    protected CyteroImageView thumb;

    @BindView(R.id.title)
    protected TextView title;

    PlaylistViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
