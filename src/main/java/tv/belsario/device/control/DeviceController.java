/*
 * Abstract base for controlling one screen device: it holds the Device and the SyncChannel that
 * carries playback commands, and forwards each VideoChannel call straight to that channel.
 * Capability flags for sync, tracking, pairing, protocol version and install allowed, retryable
 * and cancelable are read from the device's type. Install, pairing and launch-and-connect
 * operations default to reporting an ABSTRACT_METHOD_NOT_IMPLEMENTED error through their callback,
 * and volume methods default to an unsupported screen at zero volume. Subclasses supply connect2
 * and reconnect and override what their protocol supports; the channel must be assigned before any
 * forwarding method is called.
 */
package tv.belsario.device.control;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.List;

import tv.belsario.api.VideoTrackInfo;
import tv.belsario.core.device.protocol.sync.channel.SyncChannel;
import tv.belsario.core.remote.protocols.cast.sync.channel.CastChannel;
import tv.belsario.core.devices.model.Device;
import tv.belsario.video2.VideoSessionManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;
import tv.belsario.video.TrackSelection2;
import tv.belsario.video.VideoItem2;

public abstract class DeviceController implements PairingController, PairingHandler, AppInstallChecker, AppInstallController, VideoChannel
{
    private final String logTag = "DeviceController";

    public static final int STATE_IDLE = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;
    public static final int STATE_FAILED = 3;

    // Device
    public Device device;

    // Channel that carries the video commands
    public SyncChannel channel;

    // Constructor
    public DeviceController(Device device) {
        // The device is kept as given; every capability flag and toString read it, so it must not
        // be null when those are called.
        this.device = device;
    }

    /**
     * Only stopVideo and isVipAvailable read the channel through this getter; the other methods
     * use the field directly, so an override changes just those two.
     */
    public SyncChannel getChannel() {
        return channel;
    }

    // region VideoChannel

    @Override
    public void startVideo(VideoItem2 videoItem)
    {
        // Starting with no offset is startVideoAt with position 0, so both paths log and send the
        // same command.
        startVideoAt(videoItem, 0);
    }

    @Override
    public void startVideoAt(VideoItem2 videoItem, long startTime)
    {
        // The log line calls channel.getChannelName(), so a null channel fails here, before the
        // command is sent.
        Logger.d(logTag, String.format("START_VIDEO: Sending command on channel=%s for video=%s", channel.getChannelName(), videoItem));
        channel.startVideoAt(videoItem, startTime);
    }

    @Override
    public void startVideoWithToken(VideoItem2 videoItem, String token)
    {
        // The token and the track list are passed to the channel unchanged; the controller adds
        // nothing to them.
        channel.startVideoWithToken(videoItem, token);
    }

    public void startVideoWithTracks(VideoItem2 videoItem, List<VideoTrackInfo> tracks)
    {
        channel.startVideoWithTracks(videoItem, tracks);
    }

    @Override
    public void pauseVideo(VideoItem2 videoItem)
    {
        channel.pauseVideo(videoItem);
    }

    @Override
    public void resumeVideo(VideoItem2 videoItem)
    {
        channel.resumeVideo(videoItem);
    }

    @Override
    public void seekVideo(VideoItem2 videoItem, long seekPosition)
    {
        channel.seekVideo(videoItem, seekPosition);
    }

    /**
     * Empty defaults: a screen without volume control accepts listeners, volume and keep-alive
     * requests and does nothing with them.
     */
    public void addVolumeListener(VolumeChangeListener listener) {}

    public void removeVolumeListener(VolumeChangeListener listener) {}

    public void setVolume(float volume) {}

    public void setKeepAlive(boolean keepAlive) {}

    @Override
    public boolean isChannelReady()
    {
        // Readiness is the channel's own; the controller keeps no separate connection state.
        return channel.isReady();
    }

    // endregion

    // region Abstract Connection Methods

    public abstract void connect2(ICommandCallback<Boolean> completionCallback);

    public abstract void reconnect(ICommandCallback<Boolean> completionCallback);

    // endregion

    public void disconnect2(boolean stopVideo, String disconnectReason) {
        Logger.d(logTag, "In Disconnect shouldStopVideo = " + stopVideo);
        // The video is stopped through the shared VideoSessionManager, not this controller's
        // channel, and before any channel disconnect.
        if (stopVideo) {
            Logger.d(logTag, "Calling stop video");
            VideoSessionManager.getInstance().stopImplicitly();
        }

        // Only a reason equal to USER_INVOKED_DISCONNECT, ignoring case, also closes the channel;
        // any other reason leaves it open. The reason must not be null, since equalsIgnoreCase is
        // called on it.
        if (disconnectReason.equalsIgnoreCase("USER_INVOKED_DISCONNECT")) {
            channel.disconnect(disconnectReason);
        }
    }

    // region Basic Capabilities

    public boolean isSyncEnabled() {
        // Read from the device type on each call rather than cached, like the other capability
        // flags below.
        return device.getDeviceType().syncEnabled;
    }

    public void stopVideo(VideoItem2 videoItem, String reason)
    {
        // through getChannel(): a wrapping controller's own channel field is not set
        getChannel().stopVideo(videoItem, reason);
    }

    /** The screen can say what it is playing now (a Cast receiver's media session). */
    public boolean isVipAvailable() {
        // True only when the channel object is a CastChannel; a null channel gives false, as
        // instanceof does.
        return getChannel() instanceof CastChannel;
    }

    public TrackSelection2 getPlaybackState() {
        return channel.getPlaybackState();
    }

    public boolean isTrackingEnabled() {
        return device.getDeviceType().trackingEnabled;
    }

    // endregion

    // region Volume Methods

    public float getDefaultVolume() {
        // With these defaults getVolume returns 0 and supportsVolume false; a subclass that
        // overrides getDefaultVolume also changes what getVolume reports.
        return 0;
    }

    public int getMinVolume() {
        return 0;
    }

    /** Screens whose volume the SDK can't set report the default volume and ignore mute. */
    public float getVolume() {
        return getDefaultVolume();
    }

    public void setMute(boolean mute) {
    }

    public boolean supportsVolume() {
        return false;
    }

    public boolean isMuted() {
        return false;
    }

    // endregion

    // region AppLauncher

    public void launchApp2(String appId, ICommandCallback<Boolean> completionCallback)
    {
        // Success is reported right after launchApp returns, and no result from the channel is
        // checked.
        this.channel.launchApp(appId);
        completionCallback.onSuccess(true);
    }

    public void launchAndConnect2(HashMap<String, String> data, boolean appInForeground, LaunchHandler.LaunchCallback launchCallback)
    {
        // The error goes to onError, not onFailure, of the LaunchCallback.
        launchCallback.onError(BelsarioError.newError("ABSTRACT_METHOD_NOT_IMPLEMENTED", "launchAndConnect() not implemented"));
    }

    // endregion

    // region PairingController / PairingHandler

    @Override
    public void confirmPairing(String data, ICommandCallback<Boolean> completionCallback)
    {
        // PairingController and PairingHandler declare this same signature, so this one default
        // serves both interfaces; checkPairing below works the same way.
        completionCallback.onFailure(BelsarioError.newError("ABSTRACT_METHOD_NOT_IMPLEMENTED", "Confirm pairing is not implemented"));
    }

    @Override
    public void checkPairing(ICommandCallback<Boolean> completionCallback)
    {
        completionCallback.onFailure(BelsarioError.newError("ABSTRACT_METHOD_NOT_IMPLEMENTED", "Check pairing is not implemented"));
    }

    @Override
    public boolean isPairingSupported()
    {
        return this.device.getDeviceType().pairingSupported;
    }

    @Override
    public int getProtocolVersion()
    {
        return this.device.getDeviceType().protocolVersion;
    }

    // endregion

    // region AppInstaller

    @Override
    public boolean isInstallAllowed()
    {
        return this.device.getDeviceType().installAllowed;
    }

    @Override
    public void isAppInstalled(ICommandCallback<Boolean> completionCallback)
    {
        // Until a subclass overrides this, the callback gets an error and never a Boolean answer.
        completionCallback.onFailure(BelsarioError.newError("ABSTRACT_METHOD_NOT_IMPLEMENTED", "Is app installed check is not implemented"));
    }

    @Override
    public void launchAppStore2(ICommandCallback<Boolean> completionCallback)
    {
        completionCallback.onFailure(BelsarioError.newError("ABSTRACT_METHOD_NOT_IMPLEMENTED", "launchAppStore() not implemented"));
    }

    @Override
    public boolean isInstallRetryable()
    {
        // Retryable and cancelable are type flags only; the matching confirm and cancel actions
        // below still fail unless overridden.
        return this.device.getDeviceType().installRetryable;
    }

    @Override
    public void confirmAppInstall2(ICommandCallback<Boolean> completionCallback)
    {
        completionCallback.onFailure(BelsarioError.newError("ABSTRACT_METHOD_NOT_IMPLEMENTED", "confirmAppInstall() not implemented"));
    }

    @Override
    public boolean isInstallCancelable()
    {
        return this.device.getDeviceType().installCancelable;
    }

    @Override
    public void cancelAppInstall2(ICommandCallback<Boolean> completionCallback)
    {
        completionCallback.onFailure(BelsarioError.newError("ABSTRACT_METHOD_NOT_IMPLEMENTED", "cancelAppInstall() not implemented"));
    }

    @Override
    public void pollAppInstalled2(ICommandCallback<Boolean> completionCallback)
    {
        completionCallback.onFailure(BelsarioError.newError("ABSTRACT_METHOD_NOT_IMPLEMENTED", "pollAppInstalled() not implemented"));
    }

    // endregion

    @Override
    public String toString()
    {
        // Produces "[Device TYP:... ID:...]" from the type name, manufacturer, model, IP address,
        // model number and device id; null fields print as "null" through %s.
        return String.format("[Device TYP:%s MAN:%s MOD:%s IP:%s MOD#:%s ID:%s]", device.getDeviceType().typeName, device.manufacturer, device.model, device.ipAddress, device.modelNumber, device.deviceId);
    }

    // region Inner Classes/Interfaces

    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceOnlyMarker {
    }

    // endregion
}
