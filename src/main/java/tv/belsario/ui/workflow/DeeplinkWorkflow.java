/*
 * Routes each card-UI entry event to the first child state of a launch flow, then picks the next
 * child as each one ends: device selection, launching the app on the device, or casting. Each
 * entry handler first hands the given card binder to the card manager, then calls start() before
 * startChild so the node is running when its child begins. For a deep link, the config and the
 * video info are fetched side by side. The two flags and the videoInfo field record which of them
 * has arrived, and whichever callback completes second calls startDeeplink. shouldHandleChild
 * drives the moves after each child finishes, and ends the workflow when no device or video is
 * left to act on.
 */
package tv.belsario.ui.workflow;

import tv.belsario.api.BelsarioContext;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ConfigMode;
import tv.belsario.video.VideoItem2;
import tv.belsario.core.devices.model.Device;
import tv.belsario.device.cache.DeviceConnectionManager;
import tv.belsario.video2.VideoSessionManager;
import tv.belsario.metrics.MetricsLogger;
import tv.belsario.ui.manager.CardBinder;
import tv.belsario.ui.manager.CardManager;
import tv.belsario.ui.flow.base.NodeState;
import tv.belsario.ui.workflow.states.cast.CastState;
import tv.belsario.ui.workflow.states.deviceselect.DeviceSelectFallbackState;
import tv.belsario.ui.cast.state.AppLaunchState;
import tv.belsario.ui.cast.state.firsttime.DeviceSelectState;
import tv.belsario.ui.workflow.states.launch.deeplink.DeeplinkLaunchState;
import tv.belsario.ui.cast.state.smartplay.SmartPlayState;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class DeeplinkWorkflow  extends AppLaunchState {

    /**
     * Set when the config mode is found to be something other than NO_CONFIG_MODE, either at
     * message time or when the fetch callback reports a valid config. It is reset on each new
     * message.
     */
    private boolean configAvailable;
    /**
     * Stops a later message from registering a second config callback while one is pending. It is
     * only ever set here, so only the first message seen in no-config mode registers a callback.
     */
    private boolean configFetchStarted;
    /**
     * Video fetched for the latest deep link guid. It stays null until that fetch succeeds and is
     * cleared by each new message, so a video from an earlier guid is not started.
     */
    private VideoItem2 videoInfo;

    public DeeplinkWorkflow() {
        super(null);
    }

    @Override
    public void onShown(CardBinder cardBinder) {
        MetricsLogger.logSdkEntryPoint(null, EntryPoint.CAST_ICON);
        CardManager.getInstance().setCardController(cardBinder);
        // Clears any requested video and pending device before starting, so the device-select
        // child begins without values left over from an earlier flow.
        VideoSessionManager.getInstance().setRequestedVideo(null, 0);
        DeviceConnectionManager.getInstance().clearPendingDevice();
        start();
        startChild(DeviceSelectState.class);
    }

    @Override
    public void onHidden(CardBinder cardBinder) {
        // Logs the entry with the video still requested, then goes to smart play. Unlike onShown,
        // the requested video is kept here.
        MetricsLogger.logSdkEntryPoint(VideoSessionManager.getInstance().getRequestedVideo(), EntryPoint.SMART_PLAY);
        CardManager.getInstance().setCardController(cardBinder);
        DeviceConnectionManager.getInstance().clearPendingDevice();
        start();
        startChild(SmartPlayState.class);
    }

    @Override
    public void onMessage(String guid, CardBinder cardBinder) {
        CardManager.getInstance().setCardController(cardBinder);

        DeviceConnectionManager.getInstance().clearPendingDevice();
        // Resetting both readiness markers means startDeeplink runs only after this guid's video
        // and a usable config have both been seen.
        configAvailable = false;
        videoInfo = null;
        fetchConfigAndVideoInfo(guid);
    }

    @Override
    public void onDeviceSelected(Device device, CardBinder cardBinder) {
        CardManager.getInstance().setCardController(cardBinder);

        VideoSessionManager.getInstance().saveCurrentToRequested();
        DeviceConnectionManager.getInstance().clearPendingDevice();
        Class targetState = DeviceSelectFallbackState.class;
        // A null device goes to the fallback selection state. A real device first gets autoplay
        // turned off, any existing connection dropped without the flag and the new device
        // selected, and only then does casting start.
        if (device == null) {
            Logger.v(logTag, "\n");
            start();
            targetState = DeviceSelectFallbackState.class;
        } else {
            VideoSessionManager.getInstance().setAutoPlayDisabled(true);
            DeviceConnectionManager.getInstance().disconnect(false);
            DeviceConnectionManager.getInstance().selectDevice(device);
            Logger.v(logTag, "\n");
            start();
            targetState = CastState.class;
        }

        startChild(targetState);
    }

    @Override
    public void onDismissed(CardBinder cardBinder) {
        CardManager.getInstance().setCardController(cardBinder);
        // The post-auth flow runs only when the authentication adapter reports some status; a null
        // status is treated as not logged in. If a pending device is still set, selection is
        // redone through the fallback state; otherwise the flow goes on to casting.
        if (BelsarioContext.getInstance().getAuthenticationAdapter().getUserAuthenticationStatus() != null) {
            Class targetState = DeviceSelectFallbackState.class;
            if (DeviceConnectionManager.getInstance().getPendingDevice() != null) {
                start();
                targetState = DeviceSelectFallbackState.class;
            } else {
                start();
                targetState = CastState.class;
            }
            startChild(targetState);
        } else {
            Logger.d(logTag, "Not starting post auth workflow because user is not logged in");
        }
    }

    @Override
    public boolean fail() {
        boolean success = super.fail();
        Logger.d(TAG, "\n");
        return success;
    }

    @Override
    public boolean finishNode(NodeState child) {
        boolean success = super.finishNode(child);
        Logger.d(TAG, "\n");
        return success;
    }

    @Override
    protected boolean shouldHandleChild(NodeState child) {
        if (!super.shouldHandleChild(child)) {
            return false;
        }

        // While the first child (device select, smart play or deep-link launch) is active, the
        // finished child passed in names the next state. Null or a fallback starts device
        // selection, and a launch card or cast state starts that class afresh. For example, a
        // deep-link launch that ends with a CastState child starts a new CastState. Any other
        // value falls through to the rules below.
        Class targetChild = DeviceSelectFallbackState.class;
        if (this.child instanceof DeviceSelectState || this.child instanceof SmartPlayState || this.child instanceof DeeplinkLaunchState) {
            if (child == null || child instanceof DeviceSelectFallbackState) {
                targetChild = DeviceSelectFallbackState.class;
                startChild(targetChild);
                return true;
            } else if (child instanceof LaunchCardWorkflow) {
                targetChild = LaunchCardWorkflow.class;
                startChild(targetChild);
                return true;
            } else if (child instanceof CastState) {
                targetChild = CastState.class;
                startChild(targetChild);
                return true;
            }
        }

        if (this.child instanceof DeviceSelectFallbackState) {
            // After device selection, a phone connection goes straight to casting and no current
            // device ends the workflow. A screen device goes to the launch card, first calling
            // switchCastIconToRequested when a cast-icon video is requested.
            if (DeviceConnectionManager.getInstance().getState() == DeviceConnectionManager.ConnectionState.PHONE_CONNECTED) {
                targetChild = CastState.class;
            } else if (DeviceConnectionManager.getInstance().getCurrentDevice() == null) {
                finish();
                return true;
            } else {
                if (VideoSessionManager.getInstance().getRequestedCastIconVideo() != null) {
                    VideoSessionManager.getInstance().switchCastIconToRequested();
                }
                targetChild = LaunchCardWorkflow.class;
            }
        } else if (this.child instanceof LaunchCardWorkflow) {
            // The launch card leads to casting only if a video is requested or currently playing;
            // with neither, the flow ends.
            if (VideoSessionManager.getInstance().getRequestedVideo() != null || VideoSessionManager.getInstance().getCurrentVideo() != null) {
                targetChild = CastState.class;
            } else {
                finish();
                return true;
            }
        } else {
            // Any other finishing child starts nothing, including the first-stage children whose
            // next state matched no rule above. A finished cast state also ends the workflow.
            if (this.child instanceof CastState) {
                finish();
            }
            return true;
        }
        startChild(targetChild);
        return true;
    }

    // Deeplink Workflow
    private void fetchConfigAndVideoInfo(String guid) {

        // A callback is added only when there is no config yet and none was added before, and it
        // removes itself after its first result. When the config is already present, it is marked
        // available at once. In no-config mode with a callback already pending, the flag stays
        // false until that callback fires.
        if (ConfigMode.NO_CONFIG_MODE == ConfigManager.getInstance().getConfigMode() && !configFetchStarted) {
            Logger.d(logTag,"Config not available, adding config fetch listener");
            ICommandCallback configCallback = new ICommandCallback() {
                @Override
                public void onSuccess(Object result) {
                    // The result is read as a Boolean telling whether the fetched config is valid.
                    onConfigFetched((Boolean) result);
                }

                public void onConfigFetched(Boolean configValid) {
                    if (configValid) {
                        Logger.d(logTag, "On fetch config");
                        configAvailable = true;
                        /*
                         * Make sure the config and video info are fetched, then start the workflow
                         */
                        if (videoInfo != null) {
                            startDeeplink();
                        }
                    } else {
                        Logger.d(logTag, "Failed to get config on Deeplink");
                        fail();
                    }
                    BelsarioContext.getInstance().removeSdkModeCallback(this);
                }

                @Override
                public void onFailure(BelsarioError error) {
                    Logger.d(logTag, "Failed to get config on Deeplink: " + error.getMessage());
                    fail();
                    BelsarioContext.getInstance().removeSdkModeCallback(this);
                    // A config error fails the workflow and then opens the host app instead.
                    launchHostApp();
                }
            };

            BelsarioContext.getInstance().addSdkModeCallback(configCallback);
            configFetchStarted = true;

        } else if (ConfigMode.NO_CONFIG_MODE != ConfigManager.getInstance().getConfigMode()) {
            Logger.d(logTag,"Config is available");
            configAvailable = true;
        }

        // The fetch runs only when no video is held. Because onMessage clears the field just
        // before this call, every message fetches its own guid.
        if (videoInfo == null) {
            Logger.d(logTag, String.format("[%s] 1. get VideoInfo", guid));
            VideoItem2 videoManager = new VideoItem2();
            videoManager.fetchVideo(guid, new ICommandCallback() {
                @Override
                public void onSuccess(Object result) {
                    onVideoFetched((VideoItem2) result);
                }

                public void onVideoFetched(VideoItem2 videoInfo) {
                    Logger.d(logTag, String.format("%s 1. got info for %s", guid, videoInfo.getTitle()));
                    // Stored on the workflow so that the config callback can start the deep link
                    // if the config arrives later.
                    DeeplinkWorkflow.this.videoInfo = videoInfo;
                    if (configAvailable) {
                        /*
                         * Make sure the config is fetched, then start the workflow
                         */
                        startDeeplink();
                    }
                }

                @Override
                public void onFailure(BelsarioError error) {
                    Logger.d(logTag, String.format("[%s] 1. failed to fetch videoInfo: %s", guid, error.getMessage()));
                    fail();
                    // A video fetch error fails the workflow and then opens the host app, the same
                    // way a config error does.
                    launchHostApp();
                }
            });
        }
    }

    private void startDeeplink() {
        // Runs on the UI thread whatever thread the fetch callback came on. It sets the fetched
        // video as requested at position 0, starts this node and hands over to the deep-link
        // launch state.
        AsyncManager.runOnUI(new Runnable() {
            @Override
            public void run() {
                Logger.d(logTag, "Starting deeplink");
                MetricsLogger.logSdkEntryPoint(videoInfo, EntryPoint.DEEP_LINK);
                VideoSessionManager.getInstance().setRequestedVideo(videoInfo, 0);
                start();
                startChild(DeeplinkLaunchState.class);
            }
        });
    }
}
