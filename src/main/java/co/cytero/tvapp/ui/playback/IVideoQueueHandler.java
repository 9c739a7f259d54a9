package co.cytero.tvapp.ui.playback;

import co.cytero.core.api.model.VideoItem;

/**
 * Receives the outcome of a play-next state: a video to play, or the end of the queue.
 */
public interface IVideoQueueHandler {

    /**
     * create player for the required video item
     */
    void initRequired(VideoItem videoItem);

    /**
     * call when all items from a queue are ended playing
     */
    void onQueueCompleted();
}
