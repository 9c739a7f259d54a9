/*
 * Launches a Samsung app through an MSF client keyed by the config's mAppStoreId.
 * launchAppWithData adds the device id to the launch parameters and checks whether the app is
 * running. It launches the app when it is not running and a launch is allowed, or when the check
 * itself fails. Install support relies on the MSF client for opening the app store and for
 * polling; confirm and cancel do nothing, and the install is marked retryable but not cancelable.
 */
package tv.belsario.controller.dial;

import java.util.HashMap;

import tv.belsario.core.controller.client.samsung.SamsungMsfClient;
import tv.belsario.device.control.LaunchHandler.LaunchCallback;
import tv.belsario.device.control.SyncDeviceController;
import tv.belsario.discovery.device.SamsungMsfInstance;
import tv.belsario.discovery.device.ServiceType;
import tv.belsario.core.devices.model.Device;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Device controller for Samsung devices
 */
public class SamsungAppLauncher extends SyncDeviceController {
	
	private static final String TAG = "j";	
	private SamsungMsfClient msfClient;
	private LaunchCallback callback;

	public SamsungAppLauncher(Device discoveryMetadata)  {
		super(discoveryMetadata);
		
		String appIdOnDevice = discoveryMetadata.getDeviceType().getConfig().mAppStoreId;
		msfClient = new SamsungMsfClient(appIdOnDevice, (SamsungMsfInstance)discoveryMetadata.services.get(ServiceType.SAMSUNG_MSF));
	}

	@Override
	public void connect2(ICommandCallback<Boolean> statusCallback) {
		msfClient.isAppRunning(statusCallback);
	}

	@Override
	public int getMinVolume() {
		return 1;
	}

	@Override
	public boolean launchAppWithData(HashMap<String, String> appURLParams, final boolean failIfNotRunning, final LaunchCallback launchCallback) {
		callback = launchCallback;
		// A null map becomes an empty one so deviceid can be added; a non-null map from the caller
		// is modified in place.
		if (appURLParams == null) {
			appURLParams = new HashMap<String, String>();
		}
		appURLParams.put("deviceid", device.deviceId);
		// A final alias lets the anonymous callback below reach the map.
		final HashMap<String, String> paramsCopy = appURLParams;
		msfClient.isAppRunning(new ICommandCallback<Boolean>() {
			@Override
			public void onSuccess(Boolean isRunning) {
				if (isRunning) {
					Logger.v(TAG, "App already running");
					launchCallback.onLaunched();
				} else {
					if (failIfNotRunning) {
						launchCallback.onError(BelsarioError.newError("APP_NOT_RUNNING", "App is not running"));
					} else {
						Logger.v(TAG, "App is not running, launching it...");
						launchApp5(paramsCopy);
					}
				}
			}

			@Override
			public void onFailure(BelsarioError error) {
				// A failed state check is not treated as an error; the launch is attempted anyway.
				Logger.v(TAG, "Failure on app state check, launching it...");
				launchApp5(paramsCopy);
			}
		});
		return true;
	}

	/**
	 * Reports through the callback field set by launchAppWithData.
	 */
	private void launchApp5(HashMap<String, String> appURLParams) {
		
		msfClient.launchApp(appURLParams, new ICommandCallback<Boolean>() {
			@Override
			public void onSuccess(Boolean result) {
				Logger.v(TAG, "App launch successful");
				if (callback != null) {
					callback.onLaunched();
				}
			}

			@Override
			public void onFailure(BelsarioError error) {
				Logger.w(TAG, "App launch failed");
				if (callback != null) {
					callback.onError(error);
				}
			}
		});
		
	}


	@Override
	public void isAppInstalled(ICommandCallback<Boolean> statusCallback) {
		msfClient.isAppInstalled(statusCallback);
	}
	
	@Override
	public void launchAppStore2(ICommandCallback<Boolean> appStoreCallback) {
		msfClient.launchAppStore(appStoreCallback);
	}

	@Override
	public boolean isInstallRetryable() { return true; }

	@Override
	public void confirmAppInstall2(ICommandCallback<Boolean> callback) {
		//do nothing
	}

	@Override
	public void cancelAppInstall2(ICommandCallback<Boolean> callback) {
		//do nothing
	}

	@Override
	public boolean isInstallCancelable() { return false; }

	@Override
	public void pollAppInstalled2(ICommandCallback<Boolean> statusCallback) {
		Logger.v(TAG, "Polling for app install success");
		// Install completion is polled through the MSF client rather than by starting the app.
		msfClient.pollAppInstalled(statusCallback);
	}

}
