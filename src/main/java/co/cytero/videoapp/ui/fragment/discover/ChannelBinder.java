/*
 * Binds one channel to a shelf row of the discover list. It sets the title and makes horizontal
 * scrolling ask for more videos through the callbacks. It then picks the shelf height from the
 * channel's kind and finally asks the callbacks to show the channel's videos or fetch them.
 */
package co.cytero.videoapp.ui.fragment.discover;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import co.cytero.core.api.model.Channel;
import co.cytero.videoapp.R;

public class ChannelBinder extends VideoGroupBinder {

    Channel channel;

    ChannelBinder(final Channel channel) {
        super(1);

        this.channel = channel;
    }

    @Override
    void bind(RecyclerView.ViewHolder holder, final InnerDiscoveryCallbacks discoveryCallbacks) {
        final ShelfViewHolder vh = (ShelfViewHolder) holder;

        vh.setupScrolling();

        final String channelCode = channel.code;
        // The scroll listener is replaced on every bind, so a recycled holder keeps only the listener
        // for the current channel.
        vh.videos.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Only horizontal movement counts: a purely vertical delta neither refreshes the
                // scroll state nor asks for more videos.
                if (dx != 0) {
                    vh.updateScrollVisibility();

                    if (discoveryCallbacks != null) {
                        discoveryCallbacks.loadMoreVideosIfNeeded(vh.videos, channel);
                    }
                }
            }
        });

        vh.title.setText(channel.title);

        // Dynamic channels get no details click and no more icon; setting both branches explicitly
        // also resets a recycled holder that last showed a non-dynamic channel.
        if (!channel.isDynamic()) {
            vh.titleContainer.setOnClickListener(view -> {
                if (discoveryCallbacks != null) {
                    discoveryCallbacks.onChannelDetailsClick(channel);
                }
            });
            vh.moreIcon.setVisibility(View.VISIBLE);
        } else {
            vh.titleContainer.setOnClickListener(null);
            vh.moreIcon.setVisibility(View.GONE);
        }
        // Series and movie channels use the taller movies height, every other channel the regular
        // channel height.
        vh.setupSize(channel != null && (channel.isSeries() || channel.isMovie()) ? R.dimen.discover_movies_height : R.dimen.discover_channel_height);
        discoveryCallbacks.showOrRequestChannel(channel, vh);
    }
}
