/*
 * Binds each VideoItem to a BaseVideoViewHolder by setting its title and loading a preview with a
 * log subject that describes the channel and position. It also records the position on the holder.
 */
package co.cytero.videoapp.ui.adapter;

import co.cytero.core.api.model.Channel;
import co.cytero.core.api.model.VideoItem;
import co.cytero.core.util.DPLog;

import java.util.ArrayList;

/**
 * {@link BaseVideoItemsAdapter} class containing all the logic relevant only to {@link VideoItem}
 */
public abstract class BaseVideosAdapter extends BaseVideoItemsAdapter<BaseVideoViewHolder> {

    public BaseVideosAdapter(Channel channel, ArrayList<VideoItem> items) {
        super(channel, items);
    }

    @Override
    public void onBindViewHolder(BaseVideoViewHolder holder, int position) {
        VideoItem video = getItem(position);

        DPLog.d("On bind video - pos: %s, video: %s", position, video.toString());

        holder.setTitleText(video.getTitle());

        // For example, channel code "news" at position 3 with title "Intro" gives "Channel [news],
        // index [3], video [Intro]". With no channel, the subject starts with "No channel"
        // instead.
        String subject = (getChannel() == null)
                ? String.format("No channel, index [%d], video [%s]", position, video.getTitle())
                : String.format("Channel [%s], index [%d], video [%s]", getChannel().code, position, video.getTitle());
        holder.loadPreview(video, subject);
        holder.setIndex(position);
    }

}
