package co.cytero.tvapp.ui.playback;

import co.cytero.core.api.model.VideoItem;

/**
 * Walks a season-by-episode grid in order, starting from the up-next video and skipping null
 * slots.
 */
public class PlayNextEpisodeState extends PlayNextState {

    private int mCurrentSeason = 0;
    private int mCurrentEpisode = 0;

    private VideoItem[][] mSeasons;

    public PlayNextEpisodeState(IVideoQueueHandler videoQueueHandler, VideoItem currentVideo, VideoItem[][] seasons, VideoItem upNextVideo) {
        super(videoQueueHandler);
        mSeasons = seasons;
        refreshEpisodeIndexes(currentVideo, upNextVideo);
    }

    @Override
    public void playNext() {
        playNextEpisode();
    }

    /**
     * Indexes stay 0/0 if seasons is null or the up-next uid is not found, so playback would start
     * from the first season.
     */
    private void refreshEpisodeIndexes(VideoItem currentVideo, VideoItem upNextVideo) {
        if (mSeasons != null) {
            seasonLoop:
            for (int i = 0; i < mSeasons.length; i++) {
                VideoItem[] episodesPerSeason = mSeasons[i];
                for (int j = 0; j < episodesPerSeason.length; j++) {
                    VideoItem episode = episodesPerSeason[j];
                    // Null slots are skipped here, but a null season row would throw on its
                    // length.
                    if (episode != null && episode.getUid().equals(upNextVideo.getUid())) {
                        mCurrentSeason = i;
                        mCurrentEpisode = j;
                        break seasonLoop;
                    }
                }
            }
        }
    }

    private void playNextEpisode() {
        // Advancing before the lookup means the first playNext plays the episode after the up-next
        // one, e.g. season 1 episode 3 when up-next is season 1 episode 2.
        mCurrentEpisode++;
        VideoItem nextVideo = getNextEpisode();
        if (nextVideo != null) {
            mVideoQueueHandler.initRequired(nextVideo);
        } else {
            mVideoQueueHandler.onQueueCompleted();
        }
    }

    /**
     * Moves the indexes to the next non-null slot, crossing into later seasons with the episode
     * reset to 0; returns null past the last one.
     */
    private VideoItem getNextEpisode() {
        VideoItem nextEpisode = null;
        seasonLoop:
        for (; mCurrentSeason < mSeasons.length; mCurrentEpisode = 0, mCurrentSeason++) {
            VideoItem[] episodes = mSeasons[mCurrentSeason];
            for (; mCurrentEpisode < episodes.length; mCurrentEpisode++) {
                nextEpisode = episodes[mCurrentEpisode];
                if (nextEpisode != null){
                    break seasonLoop;
                }
            }
        }
        return nextEpisode;
    }
}
