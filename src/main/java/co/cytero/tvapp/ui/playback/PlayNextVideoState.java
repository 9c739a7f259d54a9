/*
 * Finds the current video's position in a channel's cached item list, then on each playNext steps
 * one item forward and hands it to the queue handler, or reports the queue completed at the end.
 */
package co.cytero.tvapp.ui.playback;

import co.cytero.common.cache.ICacheRepository;
import co.cytero.core.api.model.Channel;
import co.cytero.core.api.model.VideoItem;

import java.util.ArrayList;

public abstract class PlayNextVideoState extends PlayNextState {

    protected Channel mChannel;
    protected ICacheRepository mCacheRepository;
    private int currentVideoIdx;

    PlayNextVideoState(IVideoQueueHandler videoQueueHandler, Channel channel, VideoItem currentVideo, ICacheRepository cacheRepository) {
        super(videoQueueHandler);
        mChannel = channel;
        mCacheRepository = cacheRepository;
        ArrayList<VideoItem> videoItems = mCacheRepository.getChannelsItems(mChannel.getChannelId());
        if (videoItems != null) {
            // The loop does not stop on a match, so with duplicate uids the last one wins; with no
            // match or a null list the index stays 0, so the next call plays item 1.
            for (int i = 0; i < videoItems.size(); i++) {
                if (currentVideo.getUid().equals(videoItems.get(i).getUid())) {
                    currentVideoIdx = i;
                }
            }
        }
    }

    @Override
    public void playNext() {
        ArrayList<VideoItem> videoItems = mCacheRepository.getChannelsItems(mChannel.getChannelId());
        if (videoItems != null) {
            // Incremented before the bound check; e.g. index 4 in a list of 5 completes the queue.
            currentVideoIdx++;
            if (currentVideoIdx < videoItems.size()) {
                mVideoQueueHandler.initRequired(videoItems.get(currentVideoIdx));
            } else {
                mVideoQueueHandler.onQueueCompleted();
            }
        } else {
            mVideoQueueHandler.onQueueCompleted();
        }
    }
}
