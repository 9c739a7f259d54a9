/*
 * Feeds a channel's videos into the grid, inflating the item layout for every cell. Each holder is
 * an anonymous VideoViewHolder that takes the clicked index, looks up the item there with getItem,
 * and passes both to the callback given to the constructor. After clearCallbacks the callback is
 * null, so later clicks reach nothing.
 */
package co.cytero.videoapp.ui.fragment.channeldetails;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.cytero.core.api.model.Channel;
import co.cytero.videoapp.R;
import co.cytero.videoapp.ui.adapter.listadapter.BaseVideoViewHolder;
import co.cytero.videoapp.ui.adapter.listadapter.BaseVideosAdapter;

public class VideosAdapter extends BaseVideosAdapter {

    private ChannelsVideoItemCallback mChannelsVideoItemCallback = null;

    VideosAdapter(Channel channel, ChannelsVideoItemCallback channelsVideoItemCallback) {
        super(channel);
        mChannelsVideoItemCallback = channelsVideoItemCallback;
    }

    @Override
    public BaseVideoViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channel_details_video, parent, false);
        return new VideoViewHolder(view, getChannel()) {
            @Override
            void onChannelVideoSelected(int index) {
                // Null once clearCallbacks has run in the fragment's onDestroyView, which turns
                // clicks into no-ops.
                if (mChannelsVideoItemCallback != null) {
                    mChannelsVideoItemCallback.onChannelVideoSelected(index, getItem(index));
                }
            }
        };
    }

    public void clearCallbacks() {
        mChannelsVideoItemCallback = null;
    }
}
