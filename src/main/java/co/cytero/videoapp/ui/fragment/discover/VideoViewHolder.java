/*
 * A thumbnail holder in the discovery list that sends taps to InnerDiscoveryCallbacks, passing the
 * channel and index kept by BaseVideoViewHolder.
 */
package co.cytero.videoapp.ui.fragment.discover;

import android.view.View;

import co.cytero.core.api.model.Channel;
import co.cytero.videoapp.ui.adapter.listadapter.BaseVideoViewHolder;

public class VideoViewHolder extends BaseVideoViewHolder {

    private InnerDiscoveryCallbacks mDiscoveryCallbacks;

    VideoViewHolder(View itemView, Channel channel, InnerDiscoveryCallbacks callbacks,
                    boolean showVideoInfo) {
        super(itemView, channel, showVideoInfo);
        mDiscoveryCallbacks = callbacks;
    }

    @Override
    public void onClick(View view) {
        // Taps are ignored until a channel is set, so no selection is sent from an empty holder.
        if (mChannel != null) {
            mDiscoveryCallbacks.sendChannelSelected(mChannel, mIndex);
        }
    }

    @Override
    protected void onVideoInfoClick() {
        mDiscoveryCallbacks.openVideoInfo(mChannel, mIndex);
    }
}
