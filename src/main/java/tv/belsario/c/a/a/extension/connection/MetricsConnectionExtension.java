/*
 * Adds stage-timing metrics to the launch-and-connect state machine without changing its outcomes.
 * Each override logs an event from the APP_ or VTV_ family, chosen by vtv, then calls super. The
 * overrides repeat the guard of the method they wrap and read the flags before super changes them.
 * As a result, a metric is written only for a transition or notification that really happens, and
 * duplicates log nothing. The timer is reset and marked once at the start of each attempt and
 * marked again after each logged stage.
 */
package tv.belsario.c.a.a.extension.connection;

import java.util.HashMap;

import tv.belsario.core.device.protocol.sync.channel.SyncChannel;
import tv.belsario.device.control.LaunchHandler;
import tv.belsario.device.control.SyncDeviceController;
import tv.belsario.metrics.MetricsEvent;
import tv.belsario.metrics.MetricsLogger;
import tv.belsario.metrics.MetricsProperties;
import tv.belsario.ui.support.ElapsedTimer;
import tv.belsario.utils.BelsarioError;

public class MetricsConnectionExtension extends AppConnectionExtension {

    /**
     * One timer shared by every stage of the current attempt; every log call passes both its
     * elapsedSinceLast() and elapsedSinceFirst() readings.
     */
    private ElapsedTimer metrics = new ElapsedTimer();

    public MetricsConnectionExtension(SyncDeviceController delegate) {
        super(delegate);
    }

    @Override
    public void launchAndConnect2(HashMap<String, String> appLaunchData, boolean reconnection, LaunchHandler.LaunchCallback dialogCallback) {
        // The start event carries 0 for both times plus the RECONNECTION property. vtv must
        // already be set through setVtv for the VTV_ start event to be chosen.
        metrics.reset();

        MetricsProperties props = new MetricsProperties();
        props.put(MetricsProperties.Key.RECONNECTION, reconnection);

        MetricsEvent startConnectionEvent = MetricsEvent.APP_LAUNCH_CONNECT_STARTED;
        if (vtv) {
            startConnectionEvent = MetricsEvent.VTV_LAUNCH_CONNECT_STARTED;
        }
        MetricsLogger.logStageTimeWithProperties(
                startConnectionEvent,
                0, 0,
                props);
        metrics.mark();
        super.launchAndConnect2(appLaunchData, reconnection, dialogCallback);
    }

    @Override
    public void handleDisconnect(BelsarioError error) {
        // Same guard as the base handleDisconnect, checked before super sets disconnectNotified,
        // so a duplicate disconnection logs no metric. The failure is recorded against the
        // LAUNCH_CONNECT_SUCCESS stage with reason SCREEN_APP_UNLAUNCHED.
        if (callback != null && disconnectNotified == false) {
            if (vtv) {
                MetricsLogger.logStageFailureWithCancellation(
                        MetricsEvent.VTV_DISCONNECTED,
                        MetricsEvent.VTV_LAUNCH_CONNECT_SUCCESS,
                        metrics.elapsedSinceLast(),
                        metrics.elapsedSinceFirst(),
                        "SCREEN_APP_UNLAUNCHED",
                        error
                );
            } else {
                MetricsLogger.logStageFailureWithCancellation(
                        MetricsEvent.APP_DISCONNECTED,
                        MetricsEvent.APP_LAUNCH_CONNECT_SUCCESS,
                        metrics.elapsedSinceLast(),
                        metrics.elapsedSinceFirst(),
                        "SCREEN_APP_UNLAUNCHED",
                        error
                );
            }
        }
        super.handleDisconnect(error);
    }

    @Override
    public void disconnect2(boolean killConnection, String fullstopReason) {
        MetricsEvent onCancelledEvent = null;
        MetricsEvent onCancelledStage = null;

        // Picks the stage by how far the attempt got. Example: vtv=false, launched=true and
        // syncHelloReceived=false gives APP_LAUNCH_CONNECT_CANCELLED against
        // APP_LAUNCH_CONNECT_STARTED; with both flags true it gives APP_DISCONNECTED against
        // APP_LAUNCH_CONNECT_SUCCESS.
        if (vtv) {
            if (!launched || !syncHelloReceived) {
                onCancelledEvent = MetricsEvent.VTV_LAUNCH_CONNECT_CANCELLED;
                onCancelledStage = MetricsEvent.VTV_LAUNCH_CONNECT_STARTED;
            } else {
                onCancelledEvent = MetricsEvent.VTV_DISCONNECTED;
                onCancelledStage = MetricsEvent.VTV_LAUNCH_CONNECT_SUCCESS;
            }
        } else {
            if (!launched || !syncHelloReceived) {
                onCancelledEvent = MetricsEvent.APP_LAUNCH_CONNECT_CANCELLED;
                onCancelledStage = MetricsEvent.APP_LAUNCH_CONNECT_STARTED;
            } else {
                onCancelledEvent = MetricsEvent.APP_DISCONNECTED;
                onCancelledStage = MetricsEvent.APP_LAUNCH_CONNECT_SUCCESS;

            }
        }
        // Logged on every call, with no notified guard and with the caller's reason, before super
        // tears down the delegate, sync and the app.
        MetricsLogger.logStageCancelled(
                onCancelledEvent,
                onCancelledStage,
                metrics.elapsedSinceLast(),
                metrics.elapsedSinceFirst(),
                fullstopReason
        );

        super.disconnect2(killConnection, fullstopReason);
    }

    @Override
    public void handleScreenDisconnect(BelsarioError error) {
        // Same pattern as handleDisconnect, but with reason SCREEN_APP_DISCONNECTED for the
        // sync-side path.
        if (callback != null && disconnectNotified == false) {
            if (vtv) {
                MetricsLogger.logStageFailureWithCancellation(
                        MetricsEvent.VTV_DISCONNECTED,
                        MetricsEvent.VTV_LAUNCH_CONNECT_SUCCESS,
                        metrics.elapsedSinceLast(),
                        metrics.elapsedSinceFirst(),
                        "SCREEN_APP_DISCONNECTED",
                        error
                );
            } else {
                MetricsLogger.logStageFailureWithCancellation(
                        MetricsEvent.APP_DISCONNECTED,
                        MetricsEvent.APP_LAUNCH_CONNECT_SUCCESS,
                        metrics.elapsedSinceLast(),
                        metrics.elapsedSinceFirst(),
                        "SCREEN_APP_DISCONNECTED",
                        error
                );
            }
        }

        super.handleScreenDisconnect(error);
    }

    @Override
    public void handleLaunchFailure(BelsarioError error) {
        // Uses successNotified, the same guard as notifyFailure, so only the first outcome of an
        // attempt logs a launch failure; the timer is marked only when a metric was written.
        if (callback != null && successNotified == false) {
            if (vtv) {
                MetricsLogger.logStageFailure(
                        MetricsEvent.VTV_LAUNCH_FAILURE,
                        MetricsEvent.VTV_LAUNCH_CONNECT_STARTED,
                        metrics.elapsedSinceLast(),
                        metrics.elapsedSinceFirst(),
                        error
                );
            } else {
                MetricsLogger.logStageFailure(
                        MetricsEvent.APP_LAUNCH_FAILURE,
                        MetricsEvent.APP_LAUNCH_CONNECT_STARTED,
                        metrics.elapsedSinceLast(),
                        metrics.elapsedSinceFirst(),
                        error
                );
            }
            metrics.mark();
        }
        super.handleLaunchFailure(error);
    }

    @Override
    public void handleConnectionFailure(BelsarioError error) {
        // Same as handleLaunchFailure, but logs the CONNECTION_FAILURE event for a failed sync
        // connect.
        if (callback != null && successNotified == false) {
            if (vtv) {
                MetricsLogger.logStageFailure(
                        MetricsEvent.VTV_CONNECTION_FAILURE,
                        MetricsEvent.VTV_LAUNCH_CONNECT_STARTED,
                        metrics.elapsedSinceLast(),
                        metrics.elapsedSinceFirst(),
                        error
                );
            } else {
                MetricsLogger.logStageFailure(
                        MetricsEvent.APP_CONNECTION_FAILURE,
                        MetricsEvent.APP_LAUNCH_CONNECT_STARTED,
                        metrics.elapsedSinceLast(),
                        metrics.elapsedSinceFirst(),
                        error
                );
            }
            metrics.mark();
        }
        super.handleConnectionFailure(error);
    }

    @Override
    public void markLaunched() {
        // Checked before super sets the flag; if super ran first, launched would already be true
        // and the launch stage would never be logged. Repeat calls within one attempt log nothing.
        if (launched == false) {
            MetricsLogger.logStageTime(vtv ? MetricsEvent.VTV_LAUNCH_SUCCESS : MetricsEvent.APP_LAUNCH_SUCCESS, metrics.elapsedSinceLast(), metrics.elapsedSinceFirst());
            metrics.mark();
        }
        super.markLaunched();
    }

    @Override
    public void markSyncHelloReceived() {
        if (this.syncHelloReceived == false) {
            MetricsEvent connectionEvent = (vtv) ? MetricsEvent.VTV_CONNECTION_SUCCESS : MetricsEvent.APP_CONNECTION_SUCCESS;
            // Reads the delegate directly, which skips the wrapper's log line; the channel id
            // property is empty when there is no channel.
            SyncChannel sync = delegate.getChannel();

            MetricsProperties props = new MetricsProperties();
            props.put(MetricsProperties.Key.SYNC_CHANNEL_ID, sync != null ? sync.getChannelId() : "");

            MetricsLogger.logStageTimeWithProperties(connectionEvent, metrics.elapsedSinceLast(), metrics.elapsedSinceFirst(), props);
            metrics.mark();
        }
        super.markSyncHelloReceived();
    }

    @Override
    public void notifySuccess() {
        // Logs the combined LAUNCH_CONNECT_SUCCESS stage only when the base class will actually
        // call onLaunched.
        if (this.callback != null && this.successNotified == false) {
            MetricsEvent connectionEvent = (vtv) ? MetricsEvent.VTV_LAUNCH_CONNECT_SUCCESS : MetricsEvent.APP_LAUNCH_CONNECT_SUCCESS;
            MetricsLogger.logStageTime(connectionEvent, metrics.elapsedSinceLast(), metrics.elapsedSinceFirst());
            metrics.mark();
        }
        super.notifySuccess();
    }
}
