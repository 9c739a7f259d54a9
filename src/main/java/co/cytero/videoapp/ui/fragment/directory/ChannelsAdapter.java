/*
 * Turns a list of channels into grid cells. Each bind shows the thumbnail and title, sets the
 * container height to the current item size and wires a tap to the callback. The list is held by
 * reference, not copied.
 */
package co.cytero.videoapp.ui.fragment.directory;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.cytero.core.api.model.Channel;
import co.cytero.videoapp.R;

import java.util.List;

/**
 * Channel adapter
 */
public class ChannelsAdapter extends RecyclerView.Adapter<ChannelViewHolder> {

    final List<Channel> mChannels;
    private ChannelCallback mCallbacks;
    private int mItemSize;

    public ChannelsAdapter(List<Channel> channels, ChannelCallback callbacks, int itemSize) {
        mChannels = channels;
        mCallbacks = callbacks;
        mItemSize = itemSize;
    }

    /**
     * Only stores the size. Cells already laid out keep their height until they are bound again,
     * as updateGridLayout forces by calling notifyDataSetChanged.
     */
    public void setItemSize(int itemSize) {
        mItemSize = itemSize;
    }

    @Override
    public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channel, parent, false);
        return new ChannelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChannelViewHolder holder, int position) {
        final Channel channel = mChannels.get(position);
        holder.thumbnail.setLogSubject("Directory item: " + channel.getTitle());
        holder.thumbnail.showImage(channel.getThumbnail());
        holder.title.setText(channel.getTitle());

        final ViewGroup.LayoutParams layoutParams = holder.container.getLayoutParams();
        layoutParams.height = mItemSize;

        // mCallbacks is read at tap time, not at bind time, so clearCallbacks also silences
        // holders that were bound earlier.
        holder.container.setOnClickListener(v -> {
            if (mCallbacks != null) mCallbacks.onChannelDetailsClick(channel);
        });
    }

    public void setCallbacks(ChannelCallback callbacks) {
        mCallbacks = callbacks;
    }

    @Override
    public int getItemCount() {
        return mChannels.size();
    }

    public void clearCallbacks() {
        mCallbacks = null;
    }
}
