/*
 * Extends the full player state. When a new video is requested and the layout config asks for the
 * unextended player, it hands over to an unextended player node. It also forwards video status
 * messages to its card on the UI thread.
 */
package tv.belsario.ui.workflow;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.video.VideoItem2;
import tv.belsario.video2.VideoSessionManager;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.ui.UiManager;
import tv.belsario.ui.cards.types.player.status.StatusView;
import tv.belsario.ui.flow.base.NodeState;
import tv.belsario.ui.workflow.states.cast.player.FullPlayerState;
import tv.belsario.utils.Async.AsyncManager;

public class ExtendedPlayerWorkflow extends FullPlayerState {

    public ExtendedPlayerWorkflow(NodeState parent) {
        super(parent);
    }

    /*
     * Player related implementations
     */

    @Override
    public void setRequestedVideo(VideoItem2 requestedVideo, long startPosition) {
        super.setRequestedVideo(requestedVideo, startPosition);

        VideoItem2 videoItem = VideoSessionManager.getInstance().getCurrentVideo();
        // Layouts are looked up with the live flag of the current video; a null current video
        // counts as not live.
        boolean isLive = videoItem != null && videoItem.isLive();

        boolean shouldShowUnextendedPlayer = false;
        LayoutsConfig layoutConfig = UiManager.getInstance().getLayoutsConfig();
        String layoutLevel1 = layoutConfig.getCardLayout("firstPlayerCard", isLive);
        // Either of the two card layout keys set to unextended (case ignored) is enough to switch.
        // For example, a first layout of "full" with a second of "UNEXTENDED" still switches.
        if (layoutLevel1.equalsIgnoreCase("unextended")) {
            shouldShowUnextendedPlayer = true;
        }
        String layoutLevel2 = layoutConfig.getCardLayout("secondPlayerCard", isLive);
        if (layoutLevel2.equalsIgnoreCase("unextended")) {
            shouldShowUnextendedPlayer = true;
        }

        if (shouldShowUnextendedPlayer) {
            // ownsCard is cleared before the handover, and the new unextended node is passed to
            // finishNode as the next state.
            ownsCard = false;
            finishNode(new UnextendedPlayerWorkflow(this));
        }
    }

    @Override
    public void onReceive(final SyncMessage syncMessage) {
        // The base state handles the status first, then the card shows it if one exists; the
        // card is updated on the main thread.
        super.onReceive(syncMessage);
        if (syncMessage instanceof VideoStatusMessage) {
            AsyncManager.runOnUI(new Runnable() {
                @Override
                public void run() {
                    // The check happens inside the posted task because the card may have been
                    // closed by the time the task runs.
                    if (isCardShown()) {
                        ((StatusView) card).onVideoStatus((VideoStatusMessage) syncMessage);
                    }
                }
            });
        }
    }
}
