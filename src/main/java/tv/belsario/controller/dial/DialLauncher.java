/*
 * Launches a DIAL app on a device in two stages. It first registers an RSVP through RsvpClient,
 * then asks the DIAL service whether the app is running, and launches it only when it is not
 * running and the caller allowed a launch. The launch callback and the failIfNotRunning flag are
 * kept in fields that the asynchronous steps read. Each step clears the callback after reporting,
 * so one request yields at most one onLaunched or onError. A new launchAppWithData call overwrites
 * both fields, so the latest request receives the results of any steps still in flight.
 */
package tv.belsario.controller.dial;

import java.util.HashMap;

import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.core.protocol.dial.app.DialApp;
import tv.belsario.core.controller.client.rsvp.RsvpClient;
import tv.belsario.device.control.LaunchHandler.LaunchCallback;
import tv.belsario.device.control.SyncDeviceController;
import tv.belsario.discovery.device.ServiceType;
import tv.belsario.discovery.device.SsdpInstance;
import tv.belsario.core.devices.model.Device;
import tv.belsario.sync.channel.factory.SyncChannelConfigFactory;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 *  Dial launcher implements the commands to set an RSVP and launch a Dial app on the Dial device
 */
public class DialLauncher extends SyncDeviceController {
	
	private static final String TAG = "l";
	
	private DialApp dialClient;
	private LaunchCallback callback;
	private boolean failIfNotRunning;

	public DialLauncher(Device discoveryMetadata)  {
		super(discoveryMetadata);
		
		// The DIAL client is keyed by the config's mDialName and the device's DIAL service entry;
		// the cast assumes that entry is an SsdpInstance.
		String appIdOnDevice = discoveryMetadata.getDeviceType().getConfig().mDialName;
		dialClient = new DialApp(appIdOnDevice, (SsdpInstance)discoveryMetadata.services.get(ServiceType.DIAL));
	}

	@Override
	public void connect2(final ICommandCallback<Boolean> statusCallback) {
		// Turns the running state into success or failure: a running app gives onSuccess(true) and
		// a stopped app gives an APP_NOT_RUNNING failure, so callers of this method never see
		// onSuccess(false).
		dialClient.isRunning(new ICommandCallback<Boolean>() {
			@Override
			public void onSuccess(Boolean isRunning) {
				if (isRunning) {
					Logger.d(TAG, "App is already running");
					if (statusCallback != null) {
						statusCallback.onSuccess(true);
					}
				} else {
					Logger.d(TAG, "App is not running");
					if (statusCallback != null) {
						statusCallback.onFailure(BelsarioError.newError("APP_NOT_RUNNING", "App is not running"));
					}
				}
			}

			@Override
			public void onFailure(BelsarioError error) {
				Logger.v(TAG, "Could not check if app is running");
				if (statusCallback != null) {
					statusCallback.onFailure(error);
				}
			}
		});

	}
	
	/**
	 * Second stage of a launch, called only after the RSVP succeeds; with failIfNotRunning set, a
	 * stopped app ends the request with APP_NOT_RUNNING instead of being launched.
	 */
	private void checkAppRunning() {
		
		dialClient.isRunning(new ICommandCallback<Boolean>() {
			@Override
			public void onSuccess(Boolean isRunning) {
				if (isRunning) {
					Logger.d(TAG, "App is already running");
					if (callback != null) {
						callback.onLaunched();
						callback = null;
					}
				} else {
					if (failIfNotRunning) {
						if (callback != null) {
							callback.onError(BelsarioError.newError("APP_NOT_RUNNING", "App is not running"));
							callback = null;
						}
					} else {
						Logger.d(TAG, "App is not running; launching it");
						launchDialApp();
					}
				}
			}

			@Override
			public void onFailure(BelsarioError error) {
				Logger.v(TAG, "Could not check if app is running");
				if (callback != null) {
					callback.onError(error);
					callback = null;
				}
			}
		});
		
	}
	
	private void launchDialApp() {
		// The launch carries an empty parameter map; the applet id from the caller reaches the
		// service only through the RSVP set beforehand.
		HashMap<String, String> tmpAppURLParams = new HashMap<String, String>();
		dialClient.launch(tmpAppURLParams, new ICommandCallback<Boolean>() {
			@Override
			public void onSuccess(Boolean result) {
				Logger.v(TAG, "App launched, waiting for hello rsp");
				if (callback != null) {
					callback.onLaunched();
					callback = null;
				}
			}

			@Override
			public void onFailure(BelsarioError error) {
				Logger.w(TAG, "Could not launch app!");
				if (callback != null) {
					callback.onError(error);
					callback = null;
				}
			}
		});
	}

	@Override
	public int getMinVolume() {
		return 1;
	}


	@Override
	public boolean launchAppWithData(HashMap<String, String> appURLParams, boolean failIfNotRunning, LaunchCallback launchCallback) {
		
		this.failIfNotRunning = failIfNotRunning;
		callback = launchCallback;

		// A null map or a missing appid key yields a null applet id, which is still passed to
		// setRsvp.
		String appid = appURLParams != null? appURLParams.get("appid") : null;

		Logger.v(TAG, "Setting RSVP for applet=" + appid + "devicetype=" + device.getDeviceType().typeName + " ID= " + device.deviceId);

		new RsvpClient().setRsvp(getAppId(), appid, device.getDeviceType().typeName, device.deviceId, new ICommandCallback<Boolean>() {
			@Override
			public void onSuccess(Boolean result) {
				checkAppRunning();
			}

			@Override
			public void onFailure(BelsarioError error) {
				Logger.e(TAG, "SetRSVP failed!");
				if (callback != null) {
					callback.onError(error);
					callback = null;
				}
			}
		});
		
		// Returns true at once; the outcome arrives later through the launch callback.
		return true;
	}

	@Override
	public void isAppInstalled(ICommandCallback<Boolean> statusCallback) {
		// Installed state is answered by the DIAL client's checkRunning call.
		dialClient.checkRunning(statusCallback);
	}
	
	@Override
	public SyncChannelConfig createDefaultChannelConfig() {
		return SyncChannelConfigFactory.createPubnubChannelConfig("device_id");
	}
	
}
