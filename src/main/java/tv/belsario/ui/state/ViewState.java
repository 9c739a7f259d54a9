package tv.belsario.ui.state;

import java.util.HashMap;
import java.util.Map;

import tv.belsario.api.BelsarioContext;
import tv.belsario.api.LayoutsConfig;
import tv.belsario.core.devices.model.Device;
import tv.belsario.device.cache.DeviceConnectionManager;
import tv.belsario.ui.UiManager;
import tv.belsario.ui.cast.state.AppLaunchState;
import tv.belsario.ui.flow.base.NodeState;
import tv.belsario.ui.manager.CardBinder;
import tv.belsario.ui.manager.CardManager;
import tv.belsario.ui.workflow.DeeplinkWorkflow;
import tv.belsario.ui.workflow.DeviceSelectionWorkflow;
import tv.belsario.ui.workflow.ExtendedPlayerWorkflow;
import tv.belsario.ui.workflow.PlayVideoWorkflow;
import tv.belsario.ui.workflow.states.cast.CastState;
import tv.belsario.ui.workflow.states.cast.player.FullPlayerState;
import tv.belsario.ui.workflow.states.deviceselect.DeviceSelectFallbackState;
import tv.belsario.video.VideoItem2;
import tv.belsario.video2.VideoSessionManager;

/**
 * The card flow the SDK runs for a layouts config: its root (the app launch state every entry
 * point starts from) and which workflow runs when a state asks for casting, device selection or
 * the player (the phone when the phone is the chosen device).
 */
public class ViewState {

    /** Moves playback from the screen to the phone. */
    public static class PhoneSwitcher {
        public void switchTo(Device phone, CardBinder cardBinder) {
            // The video on the screen and its position come first.
            VideoItem2 video = VideoSessionManager.getInstance().getCurrentVideo();
            long position = VideoSessionManager.getInstance().getCurrentPosition();
            if (video == null) {
                // nothing on a screen yet: the video the user asked for
                video = VideoSessionManager.getInstance().getRequestedVideo();
                position = VideoSessionManager.getInstance().getRequestedPosition();
            }
            // The current device is disconnected before the phone is selected.
            DeviceConnectionManager.getInstance().disconnect(false);
            DeviceConnectionManager.getInstance().selectDevice(phone);
            // With no video or no smart play adapter nothing plays. The phone is still selected
            // and the activity still finishes.
            if (video != null && BelsarioContext.getInstance().getSmartPlayAdapter() != null) {
                BelsarioContext.getInstance().getSmartPlayAdapter().playOnLocalDevice(
                        CardManager.getInstance().getLaunchingActivity(), video.getAppVideo(), position, true);
            }
            // Runs in every case, whether or not a video started.
            CardManager.getInstance().finishLaunchingActivity();
        }
    }

    /** Casting with the phone as the chosen device: the video plays on the phone. */
    public static class PlayOnPhoneState extends CastState {
        public PlayOnPhoneState(NodeState parent) {
            super(parent);
        }

        @Override
        public boolean startNode(NodeState parent) {
            // If the base state refuses to start, no switch happens.
            if (!super.startNode(parent)) {
                return false;
            }
            UiManager.getInstance().getViewState().getPhoneSwitcher().switchTo(Device.getPhoneDevice(), CardManager.getInstance().getCardController());
            // This state has nothing more to do once playback has moved.
            finish();
            return true;
        }
    }

    /**
     * Maps a requested state class to the class to start instead.
     */
    private final Map<Class, Class> childClasses = new HashMap<>();
    private final PhoneSwitcher phoneSwitcher = new PhoneSwitcher();
    private AppLaunchState appLaunchState;

    public ViewState(LayoutsConfig layoutsConfig) {
        // A request for casting, device selection or the full player starts the matching workflow.
        childClasses.put(CastState.class, PlayVideoWorkflow.class);
        childClasses.put(DeviceSelectFallbackState.class, DeviceSelectionWorkflow.class);
        childClasses.put(FullPlayerState.class, ExtendedPlayerWorkflow.class);
    }

    /**
     * Made on first use and reused after that. synchronized so two callers cannot make two
     * instances.
     */
    public synchronized AppLaunchState getAppLaunchState() {
        if (appLaunchState == null) {
            appLaunchState = new DeeplinkWorkflow();
        }
        return appLaunchState;
    }

    public PhoneSwitcher getPhoneSwitcher() {
        return phoneSwitcher;
    }

    /** The class to start when a state asks for the given one. */
    public Class getChildClass(Class requested) {
        // Checked on every call before the map. While the phone is connected, a cast request plays
        // on the phone and the PlayVideoWorkflow mapping is skipped.
        if (requested == CastState.class && DeviceConnectionManager.getInstance().isPhoneConnected()) {
            return PlayOnPhoneState.class;
        }
        Class mapped = childClasses.get(requested);
        // An unmapped class is started as requested.
        return mapped != null ? mapped : requested;
    }
}
