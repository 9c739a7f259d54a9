/*
 * Shows the small player card for the video on the connected screen and keeps it current through
 * two broadcasts, one for video info and one for device state. From the card, the user can extend
 * to the full player, which replaces this node, or disconnect. Stopping this node also finishes
 * it.
 */
package tv.belsario.ui.workflow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import tv.belsario.video.VideoItem2;
import tv.belsario.core.devices.model.Device;
import tv.belsario.device.cache.DeviceConnectionManager;
import tv.belsario.video2.VideoSessionManager;
import tv.belsario.ui.UiManager;
import tv.belsario.ui.card.player.PlayerCard;
import tv.belsario.ui.card.player.PlayerCardContract;
import tv.belsario.ui.config.UiConfigProvider;
import tv.belsario.ui.manager.CardManager;
import tv.belsario.ui.flow.base.AsyncState;
import tv.belsario.ui.flow.base.NodeState;
import tv.belsario.ui.workflow.states.cast.player.FullPlayerState;
import tv.belsario.utils.Logger;

public class UnextendedPlayerWorkflow extends AsyncState implements PlayerCardContract.Listener {
    public UnextendedPlayerWorkflow(NodeState parent) {
        super(parent);
    }

    @Override
    public void onDisconnectClicked() {
        // Disconnect moves playback to the phone only when a video is playing and the UI config
        // allows it, passing the currently set card controller to the phone switcher. Otherwise
        // the screen connection is dropped and the node finishes.
        if (VideoSessionManager.getInstance().getCurrentVideo() != null && UiConfigProvider.getInstance().shouldPlayOnPhoneOnDisconnect()) {
            Logger.v(logTag, "Switching to phone ...");
            UiManager.getInstance().getViewState().getPhoneSwitcher().switchTo(Device.getPhoneDevice(), CardManager.getInstance().getCardController());
        } else {
            Logger.v(logTag, "Disconnecting ...");
            DeviceConnectionManager.getInstance().disconnect(false);
            finish();
        }
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onVideoInfoUpdated();
            }
        }, new IntentFilter("tv.belsario.action.CURRENT_VIDEO_INFO_UPDATED"));
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onDeviceStateChanged();
            }
        }, new IntentFilter("tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED"));
    }

    @Override
    public boolean stop() {
        // A successful stop also finishes the node. When the base stop refuses, false is returned
        // without finishing.
        if (super.stop()) {
            finish();
        } else {
            return false;
        }
        return true;
    }

    @Override
    public boolean start() {
        if (!super.start()) {
            return false;
        }

        // The card is shown as soon as the base start succeeds, and start returns true whatever
        // showCard returns.
        showCard();

        return true;
    }

    @Override
    protected boolean showCard() {
        boolean success = super.showCard();
        if (!success) {
            return false;
        }

        if (CardManager.getInstance().getCardController() != null) {
            card = CardManager.getInstance().getCardController().createPresenter(this);

            // Disable the extend button as needed
            VideoItem2 videoItem = VideoSessionManager.getInstance().getCurrentVideo();
            boolean isLive = videoItem != null && videoItem.isLive();
            // The second player card layout is looked up with the current video's live flag; a
            // null current video counts as not live. TextUtils treats a null result the same as an
            // empty one.
            if (TextUtils.isEmpty(UiManager.getInstance().getLayoutsConfig().getCardLayout("secondPlayerCard", isLive))) {
                ((PlayerCard) card).hideExtendButton();
            }
        }
        return true;
    }

    @Override
    public void onExtendClicked() {
        Logger.v(logTag, "In userDidPressExtendPlayer ...");
        // ownsCard is cleared before the full player state is passed to finishNode as the next
        // node, in the same way the extended player hands over in the other direction.
        ownsCard = false;
        finishNode(new FullPlayerState(this));
    }

    private void onVideoInfoUpdated() {
        // Both broadcast handlers skip the update when no card was created, for example when no
        // card controller was set at showCard time.
        if (card != null) {
            ((PlayerCardContract.View) card).updatePlayingVideo();
        }
    }

    private void onDeviceStateChanged() {
        if (card != null) {
            ((PlayerCardContract.View) card).updateConnection();
        }
    }

}
