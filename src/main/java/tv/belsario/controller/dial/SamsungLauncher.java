/*
 * Launches a Samsung web app through an MSF client keyed by mAppStoreId, with no running-state
 * check before the launch. connect2 checks the MSF connection, install state is always reported as
 * present, and the default sync channel is the factory's PubNub config built from a device_id key.
 */
package tv.belsario.controller.dial;

import java.util.HashMap;

import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.core.controller.client.samsung.SamsungMsfClient;
import tv.belsario.device.control.LaunchHandler.LaunchCallback;
import tv.belsario.device.control.SyncDeviceController;
import tv.belsario.discovery.device.SamsungMsfInstance;
import tv.belsario.discovery.device.ServiceType;
import tv.belsario.core.devices.model.Device;
import tv.belsario.sync.channel.factory.SyncChannelConfigFactory;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 *  Samsung launcher  implements the commands to launch an Samsung app on the Samsung device
 */
public class SamsungLauncher extends SyncDeviceController {
	
	private static final String TAG = "i";	
	private SamsungMsfClient msfClient;

	public SamsungLauncher(Device discoveryMetadata)  {
		super(discoveryMetadata);
		
		String appIdOnDevice = discoveryMetadata.getDeviceType().getConfig().mAppStoreId;
		msfClient = new SamsungMsfClient(appIdOnDevice, (SamsungMsfInstance)discoveryMetadata.services.get(ServiceType.SAMSUNG_MSF));
	}

	@Override
	public void connect2(final ICommandCallback<Boolean> statusCallback) {
		// Reachability is judged by the MSF connection check, not by whether the app is running.
		msfClient.checkConnection(statusCallback);

	}

	@Override
	public int getMinVolume() {
		return 2;
	}

	@Override
	public boolean launchAppWithData(HashMap<String, String> appURLParams, boolean failIfNotRunning, final LaunchCallback launchCallback) {
		
		// The launch parameters hold only the device id; neither the caller's map nor
		// failIfNotRunning affects the launch.
		HashMap<String, String> tmpURLParams = new HashMap<String, String>();
		tmpURLParams.put("deviceid", device.deviceId);	
		
		msfClient.launchWebApp(tmpURLParams, new ICommandCallback<Boolean>() {
			@Override
			public void onSuccess(Boolean result) {
				Logger.v(TAG, "App launched, waiting for hello rsp");
				if (launchCallback != null) {
					launchCallback.onLaunched();
				}
			}

			@Override
			public void onFailure(BelsarioError error) {
				Logger.w(TAG, "Could not launch app!");
				if (launchCallback != null) {
					launchCallback.onError(error);
				}
			}
		});
		
		return true;
	}

	@Override
	public void isAppInstalled(ICommandCallback<Boolean> statusCallback) {
		// Always answers true, synchronously on the caller's thread, without contacting the
		// device.
		statusCallback.onSuccess(true);
	}
	
	@Override
	public SyncChannelConfig createDefaultChannelConfig() {
		return SyncChannelConfigFactory.createPubnubChannelConfig("device_id");
	}
	
}
