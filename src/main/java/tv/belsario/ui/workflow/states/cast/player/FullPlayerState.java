package tv.belsario.ui.workflow.states.cast.player;

import android.app.Fragment;

import tv.belsario.ui.card.player.PlayerCardContract;
import tv.belsario.ui.flow.base.NodeState;
import tv.belsario.ui.flow.base.ParentState;
import tv.belsario.ui.manager.CardManager;
import tv.belsario.device.cache.DeviceConnectionManager;
import tv.belsario.sync.channel.base.SyncMessageEmitter;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.video.VideoItem2;
import tv.belsario.video2.VideoSessionManager;

/**
 * The player card for the video on the screen: shows it, follows the screen's status and the
 * requested video, and ends when the user disconnects or dismisses the card.
 */
public class FullPlayerState extends ParentState implements PlayerCardContract.Listener, SyncMessageEmitter.SyncMessageReceiver {

    public FullPlayerState(NodeState parent) {
        super(parent);
    }

    @Override
    protected void addListeners() {
        // Registration here is paired with removal in removeListeners, so status messages stop
        // when the state stops.
        super.addListeners();
        VideoSessionManager.getInstance().addReceiver(this);
    }

    @Override
    protected void removeListeners() {
        super.removeListeners();
        VideoSessionManager.getInstance().removeReceiver(this);
    }

    @Override
    public boolean startNode(NodeState parent) {
        if (!super.startNode(parent)) {
            return false;
        }
        showCard();
        // The card has usually not made its view yet at this point. It then fills itself from the
        // session once it resumes.
        VideoItem2 requested = VideoSessionManager.getInstance().getRequestedVideo();
        if (requested != null) {
            setRequestedVideo(requested, VideoSessionManager.getInstance().getRequestedPosition());
        }
        return true;
    }

    @Override
    protected boolean showCard() {
        if (!super.showCard()) {
            return false;
        }
        if (CardManager.getInstance().getCardController() != null) {
            card = CardManager.getInstance().getCardController().createPresenter((PlayerCardContract.Listener) this);
        }
        return true;
    }

    /** The card once its view is made (till then it fills itself from the session when it resumes). */
    protected boolean isCardShown() {
        return card instanceof Fragment && ((Fragment) card).getView() != null;
    }

    /** A video was asked for while this card shows. */
    public void setRequestedVideo(VideoItem2 requestedVideo, long startPosition) {
        if (isCardShown()) {
            ((PlayerCardContract.View) card).updatePlayingVideo();
        }
    }

    /** A status from the screen (on the thread it came in on; the card is updated on the main one). */
    @Override
    public void onReceive(SyncMessage syncMessage) {
        // Messages may come in off the main thread, and views may only be touched on it.
        AsyncManager.runOnUI(new Runnable() {
            @Override
            public void run() {
                // Checked inside the runnable, because the card may be gone by the time it runs.
                if (isCardShown()) {
                    ((PlayerCardContract.View) card).updateConnection();
                }
            }
        });
    }

    @Override
    public void onExtendClicked() {
    }

    @Override
    public void onDisconnectClicked() {
        // Disconnects first, then ends this state.
        DeviceConnectionManager.getInstance().disconnect(false);
        finish();
    }
}
