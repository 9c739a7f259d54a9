/*
 * Forwards every SyncDeviceController call to a wrapped controller of the same type, so subclasses
 * can add behaviour by overriding single methods while everything else passes straight through.
 * Most forwarders first write a verbose log line that names the runtime class. setVolume, setMute,
 * the volume-listener and keep-alive calls, startVideoWithTracks and a few getters forward without
 * logging. The constructor gives the base class the wrapped controller's device, stores the
 * delegate and then runs an overridable hook. Subclasses reach the delegate either through the
 * protected field or through these forwarders.
 */
package tv.belsario.c.a.a.extension;

import java.util.HashMap;
import java.util.List;

import tv.belsario.api.VideoTrackInfo;
import tv.belsario.core.device.protocol.sync.channel.SyncChannel;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.device.control.LaunchHandler;
import tv.belsario.device.control.SyncDeviceController;
import tv.belsario.device.control.VolumeChangeListener;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.video.TrackSelection2;
import tv.belsario.video.VideoItem2;

/**
 * Wraps another device controller and forwards every call to it, logging most of them.
 */
public class DeviceClientExtension extends SyncDeviceController {
    /**
     * Tag shared by every log line of this class, including lines written for subclasses. The
     * class name inside each message comes from getClass(), so an instance of a subclass logs that
     * subclass's simple name.
     */
    private final String tag2 = "DeviceClientExtension";

    /**
     * Controller that receives every forwarded call. It is protected and not final, so subclasses
     * can call it directly to skip this class's logging, as the metrics layer does with
     * getChannel(). Reassigning it redirects all later calls.
     */
    protected SyncDeviceController delegate;

    public DeviceClientExtension(SyncDeviceController delegate) {
        // The base class gets the delegate's device, so wrapper and delegate refer to the same
        // device. A null delegate throws a NullPointerException here, before any field is set.
        super(delegate.device);
        this.delegate = delegate;

        // The hook runs after delegate is assigned, so an override may use the delegate. Java runs
        // the override before the subclass's own field initializers, so the override must not rely
        // on those fields.
        getScreenChannelConfig();
    }

    /**
     * Returns whatever the delegate holds, which may be null. The connection subclasses check for
     * null before reading a channel id.
     */
    @Override
    public SyncChannel getChannel() {
        Logger.v(tag2, String.format("%s: getSyncVideoClient", this.getClass().getSimpleName()));
        return this.delegate.getChannel();
    }


    /**
     * Forwarded with no log line, like the mute, volume-listener and keep-alive calls.
     */
    @Override
    public void setVolume(float volume) {
        this.delegate.setVolume(volume);
    }

    /**
     * Called by AppConnectionExtension with reasons such as SCREEN_APP_DISCONNECTED,
     * SCREEN_APP_CONNECTION_FAILURE or the full-stop reason of a disconnect.
     */
    @Override
    public void unlaunchApp(String reason) {
        Logger.v(tag2, String.format("%s: unLaunchApp", this.getClass().getSimpleName()));
        this.delegate.unlaunchApp(reason);
    }

    @Override
    public void confirmPairing(String pairingCode, ICommandCallback<Boolean> callback) {
        Logger.v(tag2, String.format("%s: confirmPairing", this.getClass().getSimpleName()));
        this.delegate.confirmPairing(pairingCode, callback);
    }

    /**
     * Plain forwarding version. AppConnectionExtension replaces it without calling it, so the
     * connection subclasses never reach the delegate's launchAndConnect2. They drive
     * launchAppWithData and connectFromSync2 themselves instead.
     */
    @Override
    public void launchAndConnect2(HashMap<String, String> appLaunchData, boolean reconnection, LaunchHandler.LaunchCallback callback) {
        Logger.v(tag2, String.format("%s: launchAndConnect", this.getClass().getSimpleName()));
        this.delegate.launchAndConnect2(appLaunchData, reconnection, callback);
    }

    @Override
    public void startVideo(VideoItem2 videoItem) {
        Logger.v(tag2, String.format("%s: start", this.getClass().getSimpleName()));
        this.delegate.startVideo(videoItem);
    }

    @Override
    public void startVideoAt(VideoItem2 videoItem, long position) {
        Logger.v(tag2, String.format("%s: start with position: %d", this.getClass().getSimpleName(), position));
        this.delegate.startVideoAt(videoItem, position);
    }

    @Override
    public void startVideoWithToken(VideoItem2 videoItem, String startToken) {
        Logger.v(tag2, String.format("%s: stop with reason: %s", this.getClass().getSimpleName(), startToken));
        this.delegate.startVideoWithToken(videoItem, startToken);
    }

    @Override
    public void startVideoWithTracks(VideoItem2 videoItem, List<VideoTrackInfo> videoTracksInfo) {
        this.delegate.startVideoWithTracks(videoItem, videoTracksInfo);
    }

    @Override
    public void addVolumeListener(VolumeChangeListener listener) {
        this.delegate.addVolumeListener(listener);
    }

    /**
     * The connection subclasses call this on themselves, so their sync connects reach the delegate
     * through here with the status callback unchanged.
     */
    @Override
    public void connectFromSync2(SyncChannelConfig channelConfig, boolean reconnection, IChannelProvider.IChannelStatusCallback callback) {
        Logger.v(tag2, String.format("%s: connectToSync", this.getClass().getSimpleName()));
        this.delegate.connectFromSync2(channelConfig, reconnection, callback);
    }

    @Override
    public void connect2(final ICommandCallback<Boolean> callback) {
        Logger.v(tag2, String.format("%s: isAppRunning", this.getClass().getSimpleName()));
        this.delegate.connect2(callback);
    }

    @Override
    public void setKeepAlive(boolean keepAlive) {
        this.delegate.setKeepAlive(keepAlive);
    }

    @Override
    public void disconnect2(boolean killConnection, String fullstopReason) {
        // Logged at debug level, unlike the verbose lines elsewhere. AppConnectionExtension calls
        // this before it tears down sync and the app.
        Logger.d(tag2, String.format("In disconnect %s", this.getClass().getSimpleName()));
        this.delegate.disconnect2(killConnection, fullstopReason);
    }

    @Override
    public int getMinVolume() {
        Logger.v(tag2, String.format("%s: getResponsivenessCheckLevel", this.getClass().getSimpleName()));
        return this.delegate.getMinVolume();
    }

    @Override
    public SyncChannelConfig getChannelConfig(String appId) {
        Logger.v(tag2, String.format("%s: getSyncChannelConfig with appId", this.getClass().getSimpleName()));
        return this.delegate.getChannelConfig(appId);
    }

    @Override
    public void launchApp2(String appData, final ICommandCallback<Boolean> callback) {
        Logger.v(tag2, String.format("%s: launchApplet", this.getClass().getSimpleName()));
        this.delegate.launchApp2(appData, callback);
    }

    @Override
    public void pauseVideo(VideoItem2 videoItem) {
        Logger.v(tag2, String.format("%s: play", this.getClass().getSimpleName()));
        this.delegate.pauseVideo(videoItem);
    }

    @Override

    public void seekVideo(VideoItem2 videoItem, long position) {
        Logger.v(tag2, String.format("%s: seek", this.getClass().getSimpleName()));
        this.delegate.seekVideo(videoItem, position);
    }

    @Override
    public void removeVolumeListener(VolumeChangeListener listener) {
        this.delegate.removeVolumeListener(listener);
    }

    @Override
    public boolean supportsVolume() {
        return this.delegate.supportsVolume();
    }

    @Override
    public void setMute(boolean mute) {
        this.delegate.setMute(mute);
    }

    @Override
    public void reconnect(final ICommandCallback<Boolean> callback) {

        Logger.v(tag2, String.format("%s: isAnyAppRunning", this.getClass().getSimpleName()));
        this.delegate.reconnect(callback);
    }

    /**
     * Returns the delegate's result; the launch flows in the connection subclasses do not use it
     * and rely only on the callback.
     */
    @Override
    public boolean launchAppWithData(HashMap<String, String> appLaunchData, boolean reconnection, LaunchHandler.LaunchCallback callback) {
        Logger.v(tag2, String.format("%s: launchApp", this.getClass().getSimpleName()));
        return this.delegate.launchAppWithData(appLaunchData, reconnection, callback);
    }

    @Override
    public void resumeVideo(VideoItem2 videoItem) {
        Logger.v(tag2, String.format("%s: pause", this.getClass().getSimpleName()));
        this.delegate.resumeVideo(videoItem);
    }

    @Override
    public void checkPairing(ICommandCallback<Boolean> callback) {
        Logger.v(tag2, String.format("%s: checkPairing", this.getClass().getSimpleName()));
        this.delegate.checkPairing(callback);
    }

    @Override
    public boolean isPairingSupported() {
        Logger.v(tag2, String.format("%s: requiresPairing", this.getClass().getSimpleName()));
        return this.delegate.isPairingSupported();
    }

    @Override
    public int getProtocolVersion() {
        Logger.v(tag2, String.format("%s: getNumberOfPairingDigits", this.getClass().getSimpleName()));
        return this.delegate.getProtocolVersion();
    }

    @Override
    public void isAppInstalled(ICommandCallback<Boolean> callback) {
        Logger.v(tag2, String.format("%s: isAppInstalled", this.getClass().getSimpleName()));
        this.delegate.isAppInstalled(callback);
    }

    @Override
    public void launchAppStore2(final ICommandCallback<Boolean> callback) {
        Logger.v(tag2, String.format("%s: launchAppStore", this.getClass().getSimpleName()));
        this.delegate.launchAppStore2(callback);
    }

    @Override
    public boolean isInstallAllowed() {
        Logger.v(tag2, String.format("%s: requiresAppInstall", this.getClass().getSimpleName()));
        return this.delegate.isInstallAllowed();
    }

    @Override
    public void confirmAppInstall2(final ICommandCallback<Boolean> callback) {
        Logger.v(tag2, String.format("%s: confirmAppInstall", this.getClass().getSimpleName()));
        this.delegate.confirmAppInstall2(callback);
    }

    @Override
    public boolean isInstallRetryable() {
        Logger.v(tag2, String.format("%s: canLaunchAppStore", this.getClass().getSimpleName()));
        return this.delegate.isInstallRetryable();
    }

    @Override
    public void cancelAppInstall2(final ICommandCallback<Boolean> callback) {
        Logger.v(tag2, String.format("%s: cancelAppInstall", this.getClass().getSimpleName()));
        this.delegate.cancelAppInstall2(callback);
    }

    @Override
    public void pollAppInstalled2(final ICommandCallback<Boolean> callback) {
        Logger.v(tag2, String.format("%s: pollAppInstalled", this.getClass().getSimpleName()));
        this.delegate.pollAppInstalled2(callback);
    }


    @Override
    public boolean isChannelReady() {
        Logger.v(tag2, String.format("%s: isVideoPlaying", this.getClass().getSimpleName()));
        return this.delegate.isChannelReady();
    }

    @Override
    public boolean isSyncEnabled() {
        return this.delegate.isSyncEnabled();
    }

    @Override
    public TrackSelection2 getPlaybackState() {
        return delegate.getPlaybackState();
    }

    
    @Override
    public float getDefaultVolume() {
        return delegate.getDefaultVolume();
    }

    @Override
    public boolean isMuted() {
        return delegate.isMuted();
    }

    /**
     * Reached from AppConnectionExtension on a full disconnect and when a launch-side
     * disconnection is handled.
     */
    @Override
    public void disconnectFromSync2() {
        Logger.v(tag2, String.format("%s: disconnectFromSync", this.getClass().getSimpleName()));
        this.delegate.disconnectFromSync2();
    }

    /**
     * The connection subclasses take their connect config from here rather than from
     * getChannelConfig(appId).
     */
    @Override
    public SyncChannelConfig getSyncChannelConfig2() {
        Logger.v(tag2, String.format("%s: getSyncChannelConfig", this.getClass().getSimpleName()));
        return this.delegate.getSyncChannelConfig2();
    }

    @Override
    public String getAppId() {
        Logger.v(tag2, String.format("%s: getAppID", this.getClass().getSimpleName()));
        return this.delegate.getAppId();
    }

    @Override
    public String getChannelLabel() {
        Logger.v(tag2, String.format("%s: getChannelAlias", this.getClass().getSimpleName()));
        return this.delegate.getChannelLabel();
    }


    /**
     * Protected so a subclass can override it; the connection subclasses in this package do not.
     */
    protected void getScreenChannelConfig() {

        // NOTE: Empty hook, called at the end of the constructor.
    }

    /**
     * Returns the delegate's text, so printing or logging the wrapper reads the same as printing
     * the controller it wraps.
     */
    @Override
    public String toString() {
        return delegate.toString();
    }
}
