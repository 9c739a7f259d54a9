/*
 * Binds each list position to a BaseVideoViewHolder. It fetches the item, sets its title, loads
 * its preview with a log label and records the position.
 */
package co.cytero.videoapp.ui.adapter.listadapter;

import co.cytero.core.api.model.Channel;
import co.cytero.core.api.model.VideoItem;
import co.cytero.core.util.DPLog;

public abstract class BaseVideosAdapter extends AbstractVideosAdapter<BaseVideoViewHolder> {

    public BaseVideosAdapter(Channel channel) {
        super(channel);
    }

    @Override
    public void onBindViewHolder(BaseVideoViewHolder holder, int position) {
        VideoItem item = getItem(position);
        DPLog.d("On bind video - pos: %s, video: %s", position , item.toString());
        holder.setTitleText(item.getTitle());
        // The log label includes the channel code when a channel is set, for example Channel
        // [abc], index [3], video [Title]. Without a channel it starts with No channel.
        holder.loadPreview(item, getChannel() == null ?
                String.format("No channel, index [%d], video [%s]", position, item.getTitle()) :
                String.format("Channel [%s], index [%d], video [%s]", getChannel().code, position, item.getTitle()));
        holder.setIndex(position);
    }

}
