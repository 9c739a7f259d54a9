package co.cytero.tvapp.ui.playback;

import co.cytero.core.api.model.VideoItem;

/**
 * Walks a season-by-episode grid in order, starting after the playing video and skipping null
 * slots.
 */
public class PlayNextEpisodeState extends PlayNextState {

    private int mCurrentSeason = 0;
    private int mCurrentEpisode = 0;

    private VideoItem[][] mSeasons;

    public PlayNextEpisodeState(IVideoQueueHandler videoQueueHandler, VideoItem series, VideoItem[][] seasons, VideoItem playingVideo) {
        super(videoQueueHandler);
        mSeasons = seasons;
        refreshEpisodeIndexes(series, playingVideo);
    }

    @Override
    public void playNext() {
        playNextEpisode();
    }

    /**
     * Indexes stay 0/0 if seasons is null or the playing video's uid is not found, so playback would
     * start from the first season.
     */
    private void refreshEpisodeIndexes(VideoItem series, VideoItem playingVideo) {
        if (mSeasons != null) {
            seasonLoop:
            for (int i = 0; i < mSeasons.length; i++) {
                VideoItem[] episodesPerSeason = mSeasons[i];
                for (int j = 0; j < episodesPerSeason.length; j++) {
                    VideoItem episode = episodesPerSeason[j];
                    // Null slots are skipped here, but a null season row would throw on its
                    // length.
                    if (episode != null && episode.getUid().equals(playingVideo.getUid())) {
                        mCurrentSeason = i;
                        mCurrentEpisode = j;
                        break seasonLoop;
                    }
                }
            }
        }
    }

    private void playNextEpisode() {
        // Advancing before the lookup moves past the playing episode, e.g. season 1 episode 3 plays
        // after season 1 episode 2.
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
