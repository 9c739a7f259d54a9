/*
 * Steps through a channel's cached video list using the behaviour inherited from
 * PlayNextVideoState unchanged; it only gives that abstract class a public, instantiable
 * constructor.
 */
package co.cytero.tvapp.ui.playback;

import co.cytero.common.cache.ICacheRepository;
import co.cytero.core.api.model.Channel;
import co.cytero.core.api.model.VideoItem;

public class PlayNextVideoFromChannelState extends PlayNextVideoState {

    public PlayNextVideoFromChannelState(IVideoQueueHandler videoQueueHandler, Channel channel, VideoItem currentVideo, ICacheRepository cacheRepository) {
        super(videoQueueHandler, channel, currentVideo, cacheRepository);
    }
}
