/*
 * Controls a Roku app through two device services. DIAL, keyed by mDialName, answers whether the
 * app is running, while ECP, keyed by mAppStoreId, launches it, sends remote keys and drives the
 * app-store install flow. launchAppWithData checks the running state over DIAL, then either
 * reports success at once or launches over ECP, with the launch callback held in a field and
 * cleared after it reports. Several methods call pressLitZ first, and its result does not change
 * what they do next.
 */
package tv.belsario.controller.dial;

import java.util.HashMap;

import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.core.protocol.dial.app.DialApp;
import tv.belsario.ecp.command.EcpAppController;
import tv.belsario.device.control.LaunchHandler.LaunchCallback;
import tv.belsario.device.control.SyncDeviceController;
import tv.belsario.discovery.device.ServiceType;
import tv.belsario.discovery.device.SsdpInstance;
import tv.belsario.core.devices.model.Device;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 *  Roku launcher  implements the commands to launch an Roku app on the Roku device
 */
public class RokuLauncher extends SyncDeviceController {
	
	private static final String TAG = "h";
	
	private EcpAppController ecpClient;
	private DialApp dialClient;
	private LaunchCallback callback;

	public RokuLauncher(Device discoveryMetadata)  {
		super(discoveryMetadata);

		ScreenDeviceConfig screenDeviceConfig = discoveryMetadata.getDeviceType().getConfig();
		ecpClient = new EcpAppController(screenDeviceConfig.mAppStoreId, (SsdpInstance)discoveryMetadata.services.get(ServiceType.ECP));
		dialClient = new DialApp(screenDeviceConfig.mDialName, (SsdpInstance)discoveryMetadata.services.get(ServiceType.DIAL));

	}
	
	private void launchRokuApp(HashMap<String, String> appURLParams) {
		Logger.i(TAG, "Launching Roku app using ECP");
		// ECP launch needs a map, so a null from the caller becomes an empty one.
		if (appURLParams == null) {
			appURLParams = new HashMap<String, String>();
		}
		ecpClient.launchAppWithParams(appURLParams, new ICommandCallback<Boolean>() {
			@Override
			public void onSuccess(Boolean result) {
				Logger.v(TAG, "Roku app launched successfully");
				if (callback != null) {
					callback.onLaunched();
					callback = null;
				}
			}

			@Override
			public void onFailure(BelsarioError error) {
				Logger.v(TAG, "Roku app launch failed, calling connection failure");
				if (callback != null) {
					callback.onError(error);
					callback = null;
				}
			}
		});		

	}
	
	@Override
	public void connect2(final ICommandCallback<Boolean> statusCallback) {
		// Passes the DIAL result straight through, so a stopped app arrives as onSuccess(false)
		// rather than as a failure; reconnect uses the same check.
		dialClient.isRunning(statusCallback);
	}

	@Override
	public int getMinVolume() {
		return 1;
	}

	@Override
	public void reconnect(ICommandCallback<Boolean> statusCallback) {
		connect2(statusCallback);
	}

	@Override
	public boolean launchAppWithData(final HashMap<String, String> appURLParams, final boolean failIfNotRunning, final LaunchCallback launchCallback) {
		callback = launchCallback;

		connect2(new ICommandCallback<Boolean>() {
			@Override
			public void onSuccess(Boolean isRunning) {
				if (isRunning) {
					// pressLitZ is sent without a callback, and success is reported immediately
					// without waiting for it.
					ecpClient.pressLitZ(null);

					Logger.v(TAG, "Roku app is already running");
					if (callback != null) {
						callback.onLaunched();
						callback = null;
					}
				} else {
					if (failIfNotRunning) {
						// This branch reports GENERIC_ERROR through the argument rather than
						// through the callback field.
						launchCallback.onError(BelsarioError.newError("GENERIC_ERROR", "App is not running"));
					} else {
						Logger.v(TAG, "Roku app is not running; launching it");
						launchRokuApp(appURLParams);
					}
				}
			}

			@Override
			public void onFailure(BelsarioError error) {
				Logger.v(TAG, "Roku app - failed to launch!");
				if (callback != null) {
					callback.onError(error);
					callback = null;
				}
			}
		});
		
		return true;
	}

	@Override
	public void isAppInstalled(ICommandCallback<Boolean> statusCallback) {
		ecpClient.isAppInstalled(statusCallback);
	}
	
	@Override
	public void launchAppStore2(final ICommandCallback<Boolean> appStoreCallback) {
		// The app store is opened whether pressLitZ succeeds or fails.
		ecpClient.pressLitZ(new ICommandCallback<Boolean>() {
			@Override
			public void onSuccess(Boolean result) {
				ecpClient.launchAppStore(appStoreCallback);
			}

			@Override
			public void onFailure(BelsarioError error) {
				ecpClient.launchAppStore(appStoreCallback);
			}
		});
	}

	@Override
	public void confirmAppInstall2(final ICommandCallback<Boolean> callback) {
		// Two select presses are sent: one after pressLitZ completes, either way, and one
		// scheduled on the UI thread 2000 ms after this call, independent of the first; both
		// report to the same callback.
		ecpClient.pressLitZ(new ICommandCallback<Boolean>() {
			@Override
			public void onSuccess(Boolean result) {
				// Press select button
				Logger.v(TAG, "Sending select key");
				ecpClient.sendKeypress("select", callback);

			}

			@Override
			public void onFailure(BelsarioError error) {
				Logger.v(TAG, "Sending select key");
				ecpClient.sendKeypress("select", callback);
			}
		});

		// Press select again after a short delay
		AsyncManager.runOnUIDelayed(new Runnable() {
			@Override
			public void run() {
				ecpClient.sendKeypress("select", callback);
			}
		}, 2000);

	}

	@Override
	public void cancelAppInstall2(final ICommandCallback<Boolean> callback) {
		ecpClient.sendKeypress("home", callback);

	}
	
	@Override
	public void pollAppInstalled2(ICommandCallback<Boolean> statusCallback) {
		Logger.v(TAG, "Polling for app install success");
		// Polling for an installed app tries startApp, and its result is handed to the caller as
		// the install status.
		ecpClient.startApp(statusCallback);
	}

}
