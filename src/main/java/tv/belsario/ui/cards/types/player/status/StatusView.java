package tv.belsario.ui.cards.types.player.status;

import tv.belsario.sync.message.VideoStatusMessage;

/** A card that shows the status of the video on the screen. */
public interface StatusView {
    /**
     * A decoded status carries the guid, state, position, duration, volume and live flag.
     */
    void onVideoStatus(VideoStatusMessage status);
}
