package tv.belsario.webos;

import java.net.URI;
import java.util.HashMap;

import org.json.JSONObject;

import tv.belsario.core.app.command.base.ecp.EcpAppInterface;
import tv.belsario.core.app.command.base.ecp.EcpCommandRunner;
import tv.belsario.core.devices.protocols.base.socket.CommandChannel;
import tv.belsario.discovery.device.SsdpInstance;
import tv.belsario.webos.command.AppStatusCommand;
import tv.belsario.webos.command.GetForegroundAppCommand;
import tv.belsario.webos.command.GetMouseSocketCommand;
import tv.belsario.webos.command.HelloCommand;
import tv.belsario.webos.command.LaunchAppCommand;
import tv.belsario.webos.command.LaunchWebAppCommand;
import tv.belsario.webos.command.ListAppsCommand;
import tv.belsario.webos.command.RegisterCommand;
import tv.belsario.webos.command.SetPinCommand;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class WebOsServiceInstance implements EcpAppInterface {

    public static final String TAG = "a";

    /**
     * Stays null until the first wakeUpMouse gets a non-null socket path; after that it is reused
     * and never cleared.
     */
    private MouseController mouseController = null;
    private CommandChannel channel;
    private EcpCommandRunner commandSender;
    private SsdpInstance deviceInfo;
    /**
     * App id targeted by the launch, status, list and foreground commands and returned by
     * getAppId, whereas pin and register use deviceInfo.usn instead.
     */
    private String serviceId;

    /**
     * Also read by MouseController to rewrite and complete mouse socket URLs.
     */
    public static final String PORT_PRIMARY = "3000";
    public static final String PORT_SECONDARY = "3001";

    /**
     * deviceInfo and serviceId are assigned first because buildSocketUri reads
     * deviceInfo.ipAddress and the runner is given this instance.
     */
    public WebOsServiceInstance(String appId, SsdpInstance deviceInfo) {
        this.deviceInfo = deviceInfo;
        this.serviceId = appId;
        this.channel = new CommandChannel(buildSocketUri());
        this.commandSender = new EcpCommandRunner(this);
        Logger.v(TAG, "WebOsServiceInstance = " + deviceInfo.toDetailString());
    }

    public void sendPin(String pin, ICommandCallback<Boolean> callback) {
        SetPinCommand command = new SetPinCommand(pin, callback);
        command.setServiceId(deviceInfo.usn);
        channel.send(command);

    }

    public void sendHello(ICommandCallback<JSONObject> callback) {
        HelloCommand command = new HelloCommand(callback);
        channel.send(command);
    }

    public void launchApp(HashMap<String, String> params, ICommandCallback<Boolean> callback) {
        Logger.v(TAG, "Invoking CommandLaunchApp ...");
        LaunchAppCommand command = new LaunchAppCommand(serviceId, params, callback);
        channel.send(command);
    }

    /**
     * Succeeds with true only when the reported app is non-null, not "NONE" and equal to appId
     * ignoring case; e.g. "COM.WEBOS.APP.WEBAPPHOST" matches the web app host id. A command
     * failure is passed through as onFailure.
     */
    private void isAppInForeground(final String appId, final ICommandCallback<Boolean> callback) {
        GetForegroundAppCommand command = new GetForegroundAppCommand(new ICommandCallback<String>() {

            void checkForeground(String currentApp) {
                if (currentApp != null && !currentApp.equalsIgnoreCase("NONE") && currentApp.equalsIgnoreCase(appId)) {
                    callback.onSuccess(true);
                } else {
                    callback.onSuccess(false);
                }
            }

            @Override
            public void onSuccess(String currentApp) {
                checkForeground(currentApp);
            }

            @Override
            public void onFailure(BelsarioError error) {
                callback.onFailure(error);
            }
        });
        channel.send(command);
    }

    /**
     * On first use this gets a socket path, creates the controller and presses DASH. The flag then
     * picks between a following ENTER, which completes the caller's callback, and an immediate
     * true. Later calls press DASH only and ignore the flag.
     */
    public void wakeUpMouse(final ICommandCallback<Boolean> callback, final boolean success) {
        Logger.v(TAG, "Invoking cmdWakeUp ...");
        // First, we need to get the mouse socket from the TV
        if (mouseController == null) {
            Logger.v(TAG, "Mouse controller not init'ed. Getting a socket first ...");
            getMouseSocket(new ICommandCallback<String>() {
                @Override
                public void onSuccess(String path) {
                    if (path != null) {
                        Logger.v(TAG, "Successfully got mouse socket path. Sending wake up.");
                        mouseController = new MouseController(path);
                        mouseController.pressDash(new ICommandCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean obj) {
                                Logger.v(TAG, "cmdWakeUp onSuccess = " + obj);
                                if( success ) {
                                    // Runs inside the DASH callback, before MouseController resets
                                    // it, so sendKey logs its overwrite warning. The socket is
                                    // already connected, so ENTER is sent and the caller notified
                                    // at once.
                                    mouseController.pressEnter(callback);
                                }else{
                                    callback.onSuccess(true);
                                }
                            }

                            @Override
                            public void onFailure(BelsarioError error) {
                                Logger.v(TAG, "cmdWakeUp onFailure()");
                                callback.onFailure(error);
                            }
                        });
                    } else {
                        Logger.v(TAG, "cmdGetMouseSocket returned no path");
                        // A missing path is reported as a false result rather than as a failure.
                        callback.onSuccess(false);
                    }
                }

                @Override
                public void onFailure(BelsarioError error) {
                    Logger.v(TAG, "cmdGetMouseSocket onFailure()");
                    callback.onFailure(error);
                }
            });
        } else {
            // No need to get the socket again if we've already got it
            // Just send the wake up once
            Logger.v(TAG, "Mouse controller already init'ed. Sending wake up.");
            // Reuses the cached controller; the caller's callback receives the DASH result
            // directly.
            mouseController.pressDash(callback);
        }
    }


    public void launchWebApp(HashMap<String, String> params, ICommandCallback<Boolean> callback) {
        Logger.v(TAG, "Invoking CommandLaunchWebApp ...");
        LaunchWebAppCommand command = new LaunchWebAppCommand(serviceId, params, callback);
        channel.send(command);
    }

    public void register(ICommandCallback<Boolean> callback) {
        RegisterCommand command = new RegisterCommand(callback);
        command.setServiceId(deviceInfo.usn);
        channel.send(command);
    }

    public void checkAppRunning(ICommandCallback<Boolean> callback) {
        AppStatusCommand command = new AppStatusCommand(serviceId, callback);
        channel.send(command);
    }

    @Override
    public String getAppId() {
        return serviceId;
    }

    /**
     * Passes true, so a first wake-up sends DASH followed by ENTER.
     */
    public void wakeUp(ICommandCallback<Boolean> callback) {
        wakeUpMouse(callback,true);
    }

    public void sendSimpleCommand(ICommandCallback<Boolean> callback) {
        commandSender.start(callback);
    }

    public void checkWebAppHost(ICommandCallback<Boolean> callback) {
        isAppInForeground("com.webos.app.webapphost", callback);
    }

    public void checkCurrentApp(ICommandCallback<Boolean> callback) {
        isAppInForeground(serviceId, callback);
    }

    /**
     * The returned path becomes the URL of the MouseController in wakeUpMouse.
     */
    public void getMouseSocket(ICommandCallback<String> callback) {
        GetMouseSocketCommand command = new GetMouseSocketCommand(callback);
        channel.send(command);
    }

    @Override
    public void isAppInstalled(ICommandCallback<Boolean> callback) {
        ListAppsCommand command = new ListAppsCommand(serviceId, callback);
        channel.send(command);
    }

    //--------------------------------------
    // Private Helper Methods
    //--------------------------------------
    private URI buildSocketUri() {
        return URI.create("ws://" + deviceInfo.ipAddress + ":" + PORT_PRIMARY);
    }
}
