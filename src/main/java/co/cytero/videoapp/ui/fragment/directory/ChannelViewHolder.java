/*
 * Holds the thumbnail, title and clickable container of one channel grid cell, which
 * ChannelsAdapter fills and sizes on every bind.
 */
package co.cytero.videoapp.ui.fragment.directory;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.cytero.videoapp.R;
import co.cytero.videoapp.ui.view.CyteroImageView;

/**
 * Channel item view holder
 */
public class ChannelViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.thumbnail)
    public CyteroImageView thumbnail;
    @BindView(R.id.title)
    public TextView title;

    @BindView(R.id.item_container)
    public View container;

    ChannelViewHolder(View itemView) {
        super(itemView);
        // Fills the three fields by view id. A missing or wrongly typed view throws here, when the
        // holder is created.
        ButterKnife.bind(this, itemView);
    }
}
