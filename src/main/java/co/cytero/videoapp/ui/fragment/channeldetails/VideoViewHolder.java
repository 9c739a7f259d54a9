/*
 * Base holder for channel video cells: a click becomes onChannelVideoSelected with the holder's
 * current index, but only when a channel is set, and the video-info click is ignored.
 */
package co.cytero.videoapp.ui.fragment.channeldetails;

import android.view.View;

import co.cytero.core.api.model.Channel;
import co.cytero.videoapp.ui.adapter.listadapter.BaseVideoViewHolder;

public abstract class VideoViewHolder extends BaseVideoViewHolder {

    VideoViewHolder(View itemView, Channel channel) {
        super(itemView, channel, false);
    }

    @Override
    public void onClick(View v) {
        if (mChannel != null) {
            onChannelVideoSelected(mIndex);
        }
    }

    @Override
    protected void onVideoInfoClick() {
        // Do nothing
    }

    abstract void onChannelVideoSelected(int index);
}
