/*
 * Launches a web app on a Sony TV through its Scalar Web API client after registering an RSVP.
 * Control runs from launchAppWithData to the RSVP and then to checkAndLaunch. If any web app is
 * already running, HelloPollTask waits for the sync channel to connect; if it never does, the
 * current app is terminated and the app is launched again. The launch callback lives in a field
 * that the steps read and clear after reporting, so each request ends with at most one result.
 * Pairing calls pass straight to the client.
 */
package tv.belsario.controller.dial;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.core.controller.client.rsvp.RsvpClient;
import tv.belsario.core.controller.client.sony.SonyWebApiClient;
import tv.belsario.core.device.protocol.sync.channel.SyncChannel;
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
 * Sony device controller implements the commands to launch a Belsario application on the Sony device
 */
public class SonyLauncher extends SyncDeviceController {
	
	private static final String TAG = "m";
	private SonyWebApiClient sonyClient;
	/**
	 * Polling interval: with maxWaitRounds of 4, a channel that never connects gets about four
	 * seconds before the running app is terminated.
	 */
	private final long retryDelayMs = 1000;
	private final int maxWaitRounds = 4;
	private LaunchCallback callback;

	public SonyLauncher(Device discoveryMetadata)  {
		super(discoveryMetadata);
		
		String appIdOnDevice = discoveryMetadata.getDeviceType().getConfig().mAppStoreId;
		sonyClient = new SonyWebApiClient(appIdOnDevice, (SsdpInstance)discoveryMetadata.services.get(ServiceType.SONY_SCALAR_WEB_API));
	}
	
	@Override
	public void checkPairing(final ICommandCallback<Boolean> statusCallback) {
		sonyClient.checkPairing(statusCallback);
	}

	@Override
	public void confirmPairing(String pin,
			final ICommandCallback<Boolean> statusCallback) {
		sonyClient.confirmPairing(pin, statusCallback);
	}

	@Override
	public int getMinVolume() {
		return 2;
	}

	@Override
	public void reconnect(ICommandCallback<Boolean> statusCallback) {
		sonyClient.isAnyWebAppRunning(statusCallback);

	}

	@Override
	public boolean launchAppWithData(final HashMap<String, String> appURLParams, final boolean failIfNotRunning, LaunchCallback launchCallback) {

		// With failIfNotRunning set, the request fails at once with APP_NOT_RUNNING without
		// contacting the device, and the callback field is not updated.
		if (failIfNotRunning) {
			launchCallback.onError(BelsarioError.newError("APP_NOT_RUNNING", "App is not running"));
			return true;
		}

		callback = launchCallback;

		String appid = appURLParams != null ? appURLParams.get("appid") : null;

		Logger.v(TAG, "Setting RSVP");
		new RsvpClient().setRsvp(getAppId(), appid, device.getDeviceType().typeName, device.deviceId, new ICommandCallback<Boolean>() {
			@Override
			public void onSuccess(Boolean result) {
				Logger.v(TAG, "RSVP onSuccess()");
				checkAndLaunch(appURLParams);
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
		
		return true;
	}
	
	private void checkAndLaunch(final HashMap<String, String> appURLParams) {
		Logger.v(TAG, "Calling isAnyWebAppRunning...");
		// Any running web app, not only this one, sends control to the polling wait rather than to
		// a fresh launch.
		sonyClient.isAnyWebAppRunning(new ICommandCallback<Boolean>() {
			@Override
			public void onSuccess(Boolean isRunning) {
				Logger.v(TAG, "cmdIsAnyWebAppRunning onSuccess() isRunning: " + isRunning);
				if (isRunning) {
					startSyncPolling(appURLParams);
				} else {
					launchNewApp(appURLParams, true);
				}
			}
			
			@Override
			public void onFailure(BelsarioError error) {
				Logger.e(TAG, "Failed to check if any web app is running");
				if (callback != null) {
					callback.onError(error);
					callback = null;
				}
			}
		});
	}
	
	/**
	 * allowRetry is passed through to launchNewApp; a failed terminate ends the request with that
	 * error.
	 */
	private void terminateAndLaunch(final HashMap<String, String> appURLParams, final boolean allowRetry) {
		Logger.v(TAG, "Terminating current app ...");
		sonyClient.terminateCurrentApp(new ICommandCallback<Boolean>() {
			@Override
			public void onSuccess(Boolean result) {
				launchNewApp(appURLParams, allowRetry);				
			}			
			
			@Override
			public void onFailure(BelsarioError error) {
				if (callback != null) {
					callback.onError(error);
					callback = null;
				}
			}						
		});	
				
	}
	
	private void startSyncPolling(final HashMap<String, String> appURLParams) {
		Logger.v(TAG, "Launching timer to check sync");				
		Timer t = new Timer();
		// A delay of 0 makes the first check run immediately, then once per second on the Timer's
		// own thread.
		t.scheduleAtFixedRate(new HelloPollTask(t, appURLParams), 0, retryDelayMs);
	}
	
	private final class HelloPollTask extends TimerTask {
		
		/**
		 * Trace: the checks at 0, 1, 2 and 3 seconds find no connection and raise waitRound to 1
		 * through 4; the check at 4 seconds sees 4 >= 4, cancels the timer and calls
		 * terminateAndLaunch with retry allowed.
		 */
		private final int maxRounds = maxWaitRounds;
		private int waitRound = 0;
		private boolean finished = false;
		private HashMap<String, String> params;
		
		Timer timer;
		
		public HelloPollTask(Timer timer, HashMap<String, String> params) {
			waitRound = 0;
			this.timer = timer;
			finished = false;
			this.params = params;
		}
		
		@Override
		public void run() {

			// Once a result has been reached, later runs do nothing.
			if (finished) {
				return;
			}
						
			if (channel.getConnectionState() != SyncChannel.ConnectionState.CONNECTED) {
				
				if (waitRound >= maxRounds) {
					Logger.v(TAG, "Timer expired. Terminating current app ...");
					finished = true;
					timer.cancel();
					terminateAndLaunch(params, true);					
				} else {
					waitRound++;
					Logger.v(TAG, "No sync hello yet, starting wait round = " + waitRound + "(" + maxWaitRounds + ")");
				}				
				
			} else {
				
				Logger.v(TAG, "Declaring app launch success because we got sync hello");
				finished = true;
				timer.cancel();
				
				// A connected sync channel is taken as proof that the app is up.
				if (callback!= null) {
					callback.onLaunched();
					callback = null;
				}
				
			}
			
		}
		
	}
	
	private void launchNewApp(final HashMap<String, String> appURLParams, final boolean allowRetry) {
		Logger.v(TAG, "Launching new app");
		sonyClient.launchApp(appURLParams, new ICommandCallback<Boolean>() {

			@Override
			public void onSuccess(Boolean result) {
				// A false result is a refusal rather than an error: with allowRetry set, the
				// current app is terminated and the launch is tried again with allowRetry false,
				// so a false result on that second attempt ends the request with COMMAND_FAILED.
				if (result) {
					Logger.v(TAG, "App launched, waiting for hello rsp");
					if (callback != null) {
						callback.onLaunched();
						callback = null;
					}
				} else {
					// App could not be launched
					if (allowRetry) {
						Logger.v(TAG, "Terminating and retrying again ...");
						terminateAndLaunch(appURLParams, false);					
					} else {
						Logger.w(TAG, "Could not launch app!");
						if (callback != null) {							
							callback.onError(BelsarioError.newError("COMMAND_FAILED", "Could not launch app"));
							callback = null;
						}						
					}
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
	public void isAppInstalled(ICommandCallback<Boolean> statusCallback) {
		sonyClient.isAppInstalled(statusCallback);
	}		
	
	@Override
	public SyncChannelConfig createDefaultChannelConfig() {
		return SyncChannelConfigFactory.createPubnubChannelConfig("device_id");
	}
	
}
