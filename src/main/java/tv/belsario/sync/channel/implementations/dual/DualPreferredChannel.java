/*
 * Combines several sub-channels into one channel that connects all of them and then settles on one
 * to use. The first sub-channel to deliver a message becomes active. The first one in the list is
 * preferred and takes over whenever it delivers a message, disconnecting the previous active
 * channel. Messages from any other non-active channel make that channel disconnect. Per-channel
 * status events go through updateChannelState, which folds them into at most one success, one
 * failure and one disconnection report to the caller's callback. Sends use the active channel, or
 * every sub-channel until one is active.
 */
package tv.belsario.sync.channel.implementations.dual;

import java.util.ArrayList;
import java.util.List;

import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.channel.base.BaseChannel;
import tv.belsario.sync.channel.base.SyncMessageEmitter;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class DualPreferredChannel extends BaseChannel {

    private static final String LOG_TAG = DualPreferredChannel.class.getSimpleName();

    /**
     * Last status reported for each sub-channel; UNKNOWN until its first callback.
     */
    private enum ChannelStatus {
        CONNECTED,
        FAILED,
        DISCONNECTED,
        UNKNOWN
    }

    /**
     * Parallel to channelStatusList by index; index 0 is the preferred channel in
     * setActiveChannel.
     */
    private List<BaseChannel> channelList = new ArrayList<>();
    /**
     * Null until the first message arrives on any sub-channel.
     */
    private BaseChannel activeChannel;

    private List<ChannelStatus> channelStatusList = new ArrayList<>();

    /**
     * Latch flags. Nothing in this class resets them, so each outer callback fires at most once
     * for the life of the object, even across repeated connect calls.
     */
    private volatile boolean didInvokeSuccess;
    private volatile boolean didInvokeFailure;
    private volatile boolean didInvokeDisconnection;

    /**
     * Argument order sets priority, with the first channel preferred; every status starts UNKNOWN.
     */
    public DualPreferredChannel(BaseChannel... baseChannels) {
        super(DualPreferredChannel.class.getSimpleName());

        for (BaseChannel baseChannel: baseChannels) {
            channelList.add(baseChannel);
            channelStatusList.add(ChannelStatus.UNKNOWN);
        }

        logChannels();
    }


    @Override
    public String getChannelID() {
        if (activeChannel != null) {
            return activeChannel.getChannelID();
        }
        else {
            return super.getChannelID();
        }
    }


    /**
     * Each sub-channel gets its own ChannelStatusCallback so status events can be traced to their
     * source, and its messages are routed through registerMessageReceiver.
     */
    public void connect(IChannelProvider.IChannelStatusCallback statusCallback) {
        super.connect(statusCallback);

        for (BaseChannel channel: channelList) {
            IChannelProvider.IChannelStatusCallback dualStatusCallback = new ChannelStatusCallback(channel, statusCallback);
            channel.connect(dualStatusCallback);
            registerMessageReceiver(channel);
        }
    }

    public void send(SyncMessage message, ICommandCallback<Boolean> callback) {
        super.send(message, callback);

        Logger.d(LOG_TAG, "sendMessage:"+ message.toString());

        // Before any message has arrived no channel is active, so the message and the same
        // callback go to every sub-channel.
        if (activeChannel != null) {
            Logger.d(LOG_TAG, "sendMessage using active channel:"+ activeChannel.getChannelID());
            activeChannel.send(message, callback);
        }
        else {
            Logger.d(LOG_TAG, "sendMessage using all the channels");
            for (BaseChannel channel: channelList) {
                channel.send(message, callback);
            }
        }
    }

    public void disconnect() {
        super.disconnect();

        Logger.d(LOG_TAG, "disconnect");

        // Disconnect all the sub-channels, active or not
        for (BaseChannel channel: channelList) {
            channel.disconnect();
        }
    }

    /**
     * Example with channels [A, B]: B receives first, becomes active and its message is forwarded.
     * Then A receives; A is preferred, so it replaces B, B is disconnected and A's message is
     * forwarded. Any later message on B disconnects B again and is dropped.
     */
    private void registerMessageReceiver(final BaseChannel channel) {

        channel.addReceiver(new SyncMessageEmitter.SyncMessageReceiver() {
            @Override
            public void onReceive(SyncMessage syncMessage) {
                Logger.d(LOG_TAG, "onReceive: " + channel.getChannelID() + " message:" + syncMessage.toString());
                setActiveChannel(channel);
                if (isActiveChannel(channel)) {
                    DualPreferredChannel.this.onReceive(syncMessage);
                }
            }
        });
    }

    /**
     * Synchronized so two sub-channels delivering at once cannot both become active.
     */
    private synchronized void setActiveChannel(BaseChannel channel) {

        if (activeChannel == null) {
            Logger.d(LOG_TAG, "setActiveChannel:"+ channel.getChannelID());
            activeChannel = channel;
        }
        else {
            BaseChannel activeChannelCandidate = channelList.get(0);
            // The new active channel is assigned before the old one is disconnected. A
            // DISCONNECTED status from the old one then finds it no longer active, and
            // updateChannelState does not report it.
            if (channel == activeChannelCandidate) {
                if (isActiveChannel(activeChannelCandidate)) {
                    // already set as active channel
                }
                else {
                    // Switch channel
                    BaseChannel previousActiveChannelCandidate = activeChannel;

                    // New active channel (primary channel candidate)
                    activeChannel = channel;

                    // Disconnect the previous active channel (which was decided based on receiving events)
                    previousActiveChannelCandidate.disconnect();

                    Logger.d(LOG_TAG, "setActiveChannel using priority:"+ channel.getChannelID());
                }
            }
            else {
                // A non-preferred channel that is not active is disconnected rather than just
                // ignored.
                if (isActiveChannel(channel)) {
                    // already set as active channel
                }
                else {
                    // Ignore event(s) from other channels
                    channel.disconnect();
                }
            }
        }
    }

    private boolean isActiveChannel(BaseChannel channel) {
        return (channel != null && channel == activeChannel);
    }

    /**
     * True when every status is DISCONNECTED or FAILED, and also for an empty list.
     */
    private boolean allChannelsDown() {
        for (ChannelStatus status: channelStatusList) {
            if (status != ChannelStatus.DISCONNECTED && status != ChannelStatus.FAILED) {
                return false;
            }
        }
        return true;
    }

    private void updateChannelState(ChannelStatus state, BaseChannel channel, IChannelProvider.IChannelStatusCallback statusCallback) {

        // Update channel state
        for (int i=0; i < channelList.size(); i++) {
            // Sub-channels are matched by reference; a channel not in the list changes no status.
            if (channelList.get(i) == channel) {
                channelStatusList.set(i, state);
                break;
            }
        }

        // Determine overall channel state
        if (!didInvokeSuccess && state == ChannelStatus.CONNECTED) {
            // The first CONNECTED from any sub-channel reports success; later ones fall through
            // and report nothing.
            didInvokeSuccess = true;
            statusCallback.onConnectionSuccess();
        }
        else if (!didInvokeFailure && state == ChannelStatus.FAILED) {
            // Failure is reported only when every status is FAILED, so [FAILED, DISCONNECTED]
            // reports nothing here.
            boolean allFailed = true;
            for (int i=0; i < channelStatusList.size(); i++) {
                if (channelStatusList.get(i) != ChannelStatus.FAILED) {
                    allFailed = false;
                    break;
                }
            }
            if (allFailed) {
                didInvokeFailure = true;
                statusCallback.onConnectionFailure(BelsarioError.newError("GENERIC_ERROR", "All channels failed"));
            }
        }
        else {
            // A disconnection of the active channel is reported, or, with no active channel yet,
            // the loss of all channels. Disconnects caused by dropping other channels are ignored
            // because those channels are not active.
            if (!didInvokeDisconnection && state == ChannelStatus.DISCONNECTED
                    && (isActiveChannel(channel) || (activeChannel == null && allChannelsDown()))) {
                // Report disconnection of the active channel
                didInvokeDisconnection = true;
                statusCallback.onDisconnection(BelsarioError.newError("GENERIC_ERROR", "Active channel disconnected"));
            }
        }
    }

    /**
     * Binds one sub-channel to the caller's callback, converting each event to a ChannelStatus for
     * updateChannelState.
     */
    private class ChannelStatusCallback implements IChannelProvider.IChannelStatusCallback {

        BaseChannel channel;
        IChannelProvider.IChannelStatusCallback callback;

        ChannelStatusCallback(BaseChannel channel, IChannelProvider.IChannelStatusCallback callback) {
            this.channel = channel;
            this.callback = callback;
        }

        @Override
        public void onConnectionSuccess() {
            Logger.d(LOG_TAG, "connection success, channel:"+ channel.getChannelID());
            updateChannelState(ChannelStatus.CONNECTED, channel, callback);
        }

        @Override
        public void onConnectionFailure(BelsarioError error) {
            Logger.d(LOG_TAG, "connection failure, channel:"+ channel.getChannelID());
            updateChannelState(ChannelStatus.FAILED, channel, callback);
        }

        @Override
        public void onDisconnection(BelsarioError error) {
            Logger.d(LOG_TAG, "onDisconnection, channel:"+ channel.getChannelID());
            updateChannelState(ChannelStatus.DISCONNECTED, channel, callback);
        }
    }

    private void logChannels() {
        // Logging
        for (int i=0; i < channelList.size(); i++) {
            BaseChannel bc = channelList.get(i);
            Logger.d(LOG_TAG, "Channel " + i + ":"+ bc.getChannelID());
        }
    }
}
