/*
 * Starts the requested video on the connected screen, then either shows a player card or ends.
 * start() compares the requested and current videos by guid. A different video starts directly, or
 * goes through a switch-video confirmation first when another is already playing. Start results
 * and status messages reach the workflow through small callback classes that hold it weakly.
 * Status messages that end playback stop the current child, and shouldHandleChild moves between
 * the full and unextended player states.
 */
package tv.belsario.ui.workflow;

import android.support.annotation.NonNull;

import java.lang.ref.WeakReference;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.video.VideoItem2;
import tv.belsario.core.devices.model.Device;
import tv.belsario.device.cache.DeviceConnectionManager;
import tv.belsario.video2.VideoSessionManager;
import tv.belsario.sync.channel.base.SyncMessageEmitter;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.ui.UiManager;
import tv.belsario.ui.manager.CardManager;
import tv.belsario.ui.flow.base.NodeState;
import tv.belsario.ui.workflow.states.cast.SwitchVideoState;
import tv.belsario.ui.workflow.states.cast.error.ErrorState;
import tv.belsario.ui.workflow.states.cast.player.FullPlayerState;
import tv.belsario.ui.workflow.states.cast.player.PlayerBaseState;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class PlayVideoWorkflow extends PlayerBaseState {

    /**
     * Kept so that removeListeners unregisters the same receiver object that addListeners
     * registered.
     */
    private WeakMessageReceiver statusReceiver;
    /**
     * Replaced on every status message, including ones that do not end playback.
     */
    private VideoStatusMessage lastVideoStatus;

    public PlayVideoWorkflow(NodeState parent) {
        super(parent);
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        statusReceiver = new WeakMessageReceiver(this);
        VideoSessionManager.getInstance().addReceiver(statusReceiver);
    }

    @Override
    protected void removeListeners() {
        super.removeListeners();
        VideoSessionManager.getInstance().removeReceiver(statusReceiver);
    }

    @Override
    protected boolean shouldHandleChild(NodeState child) {
        // Only player-card children lead to another player card, and a confirmed switch to the
        // video sent; any other child ends the workflow.
        Class nextState;
        // When the switch confirmation completes with a null next state, the requested video is
        // started now. The start callback then picks the player card or ends the workflow.
        if (this.child instanceof SwitchVideoState && child == null) {
            VideoSessionManager.getInstance().start(new StartVideoCallback(this));
            return true;
        } else if (child instanceof FullPlayerState) {
            nextState = FullPlayerState.class;
        } else if (child instanceof UnextendedPlayerWorkflow) {
            nextState = UnextendedPlayerWorkflow.class;
        } else {
            finish();
            return true;
        }
        startChild(nextState);
        return true;
    }

    @Override
    public boolean start() {
        if (!super.start()) {
            return false;
        }
        Device currentDevice = DeviceConnectionManager.getInstance().getConnectedScreen();
        VideoItem2 requestedVideo = VideoSessionManager.getInstance().getRequestedVideo();
        long startPosition = VideoSessionManager.getInstance().getRequestedPosition();
        VideoItem2 currentVideo = VideoSessionManager.getInstance().getCurrentVideo();
        // The guid comparison decides whether this is a new video. For example, requested A with
        // current B asks for a switch, requested A with no current video starts A directly, and
        // requested A with current A shows the player for A.
        if (requestedVideo != null && (currentVideo == null || !currentVideo.getGuid().equals(requestedVideo.getGuid()))) {
            Logger.v(logTag, String.format("Starting video [\"%s\" %s on %s", requestedVideo.getTitle(), String.valueOf(startPosition), currentDevice.name));
            // With another video playing there, the user is asked first.
            if (currentVideo != null) {
                startChild(SwitchVideoState.class);
            } else {
                VideoSessionManager.getInstance().start(new StartVideoCallback(this));
            }
        } else if (currentVideo != null) {
            Logger.v(logTag, String.format("[\"%s\" on %s] Launching child", currentVideo.getTitle(), currentDevice.name));
            launchChild();
        } else {
            Logger.w(logTag, "Came to PlayVideoOnTVManager when both requested and current video is null");
            finish();
        }
        return true;
    }

    /**
     * Only the first player card key decides here: "unextended" (case ignored) picks the
     * unextended player, and any other value picks the full player.
     */
    private void launchChild() {
        VideoItem2 videoItem = VideoSessionManager.getInstance().getCurrentVideo();
        boolean isLive = videoItem != null && videoItem.isLive();
        Class nextState;
        if (UiManager.getInstance().getLayoutsConfig().getCardLayout("firstPlayerCard", isLive).equalsIgnoreCase("unextended")) {
            Logger.v(logTag, "In launchChild - starting unextended player");
            nextState = UnextendedPlayerWorkflow.class;
        } else {
            Logger.v(logTag, "In launchChild - starting full player card");
            nextState = FullPlayerState.class;
        }

        startChild(nextState);
    }

    @Override
    public void onReceive(SyncMessage syncMessage) {
        if (syncMessage instanceof VideoStatusMessage) {
            VideoStatusMessage status = (VideoStatusMessage) syncMessage;
            lastVideoStatus = status;
            // Playback ends on a video status of finished, failed or interrupted, or on an
            // interrupted ad. The running child is then stopped and dropped while the workflow
            // itself stays. In the log line, a PAUSED_BY_AD video status shows the ad status
            // instead.
            if ("FINISHED".equals(status.getVideoStatus())
                    || "FAILED".equals(status.getVideoStatus())
                    || "INTERRUPTED".equals(status.getVideoStatus())
                    || "INTERRUPTED".equals(status.getAdStatus())) {
                Logger.v(logTag, "Video " + (!"PAUSED_BY_AD".equals(status.getVideoStatus()) ? status.getVideoStatus(): status.getAdStatus()));
                if (child != null) {
                    child.stop();
                    child = null;
                }
            }
        }
    }

    private static class StartVideoCallback implements ICommandCallback {

        /**
         * Held weakly so the pending start request does not keep the workflow reachable; a
         * collected owner makes both callbacks return early.
         */
        final WeakReference<PlayVideoWorkflow> ownerRef;

        StartVideoCallback(PlayVideoWorkflow owner) {
            this.ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void onSuccess(Object result) {
            onVideoStarted((Boolean) result);
        }

        @Override
        public void onFailure(BelsarioError error) {
            PlayVideoWorkflow owner = ownerRef.get();
            if (owner == null) {
                return;
            }
            Logger.v(owner.logTag, "Video failure to start");

            // On failure, the launching activity is finished and an error state is passed to
            // finishNode as the next node.
            CardManager.getInstance().finishLaunchingActivity();

            owner.finishNode(new ErrorState(owner));
        }

        public void onVideoStarted(Boolean result) {
            PlayVideoWorkflow owner = ownerRef.get();
            if (owner == null) {
                return;
            }
            Logger.v(owner.logTag, "Video successfully started");

            // Choose to show or not show the player card based on config
            VideoItem2 videoItem = VideoSessionManager.getInstance().getCurrentVideo();
            boolean isLive = videoItem != null && videoItem.isLive();
            LayoutsConfig layoutConfig = UiManager.getInstance().getLayoutsConfig();
            // A config value of "yes" (case ignored) shows a player card for the new video. Any
            // other value closes the launching activity and ends the workflow.
            String showPlayerCardOnNewVideoYesOrNo = layoutConfig.getCardLayout("shouldShowPlayerCardForNewVideo", isLive);
            if (showPlayerCardOnNewVideoYesOrNo.equalsIgnoreCase("yes")) {
                owner.launchChild();
            } else {
                CardManager.getInstance().finishLaunchingActivity();

                owner.finish();
            }
        }
    }

    /**
     * Registered with the session manager in place of the workflow and holding it weakly; messages
     * that arrive after the workflow is collected are dropped.
     */
    private static class WeakMessageReceiver implements SyncMessageEmitter.SyncMessageReceiver {
        private final WeakReference<PlayVideoWorkflow> ownerRef;

        WeakMessageReceiver(@NonNull PlayVideoWorkflow owner) {
            this.ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void onReceive(SyncMessage syncMessage) {
            PlayVideoWorkflow owner = ownerRef.get();
            if (owner != null) {
                owner.onReceive(syncMessage);
            }
        }
    }
}
