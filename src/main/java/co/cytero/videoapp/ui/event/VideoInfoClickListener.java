/*
 * Callback asking to show information about a video within a group.
 */
package co.cytero.videoapp.ui.event;

import co.cytero.core.api.model.VideoGroup;
import co.cytero.core.api.model.VideoItem;

public interface VideoInfoClickListener {
    void onVideoInfoClick(VideoGroup tag, VideoItem item);
}
