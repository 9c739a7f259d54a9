package tv.belsario.config.controller;

import java.util.Calendar;

import tv.belsario.config.api.URLMode;
import tv.belsario.config.api.applet.AppletConfig;
import tv.belsario.config.api.applet.AppletResponseParser;
import tv.belsario.config.controller.commands.FetchAppletConfigCommand;
import tv.belsario.config.controller.commands.FetchConfigCommand;
import tv.belsario.config.controller.commands.FetchExternalIPAddressCommand;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Holds only static members; every fetch shares one ConfigDB instance and the mutable urlMode, so
 * changing urlMode affects every URL built afterwards.
 */
public class ConfigFetcher {

	private static final String LOG_TAG = ConfigFetcher.class.getSimpleName();

	private static ConfigDB configDB = new ConfigDB();

	public static URLMode urlMode = URLMode.PRODUCTION;

	/**
	 * Builds the URL for the config service
	 */
	private static String buildConfigUrl() {

		String myDeviceTypeForURL = "unknown/unknown";   
		String myDeviceType = IDUtils.getMyDeviceType();

		// Compares references, not contents; this works only because getMyDeviceType returns these
		// same string literals, which Java interns. A type built any other way would fall through
		// to "unknown/unknown".
		if (myDeviceType == "firetv")
			myDeviceTypeForURL = "screen/firetv";
		else if (myDeviceType == "android")
			myDeviceTypeForURL = "remote/android";

		// The current time in milliseconds goes in as the seed query value so that each config URL
		// differs from the last, for example seed=1700000000000.
		long cur = Calendar.getInstance().getTimeInMillis();
		// With urlMode PRODUCTION the result has the form
		// <base>/apps/<appId>/remote/android?seed=<millis>.
		String urlString = String.format("%s/apps/%s/%s?seed=%d", ConfigConstants.getBaseURLForConfig(urlMode), configDB.getAppId(), myDeviceTypeForURL, cur);
		return urlString;
	}

	/**
	 * Builds the URL for fetching the Applet config
	 */
	private static String buildAppletConfigURL() {
		// The device segment is always "firetv" here, whatever getMyDeviceType reports.
		return String.format("%s/apps/%s/applet/firetv", ConfigConstants.getBaseURLForConfig(urlMode), configDB.getAppId());
	}

	/**
	 * Fetches the config from the config service
	 * 
	 * @param cb Result 'true' if it was successfully able to parse the config to the configDB
	 */
	public static void fetch(final ICommandCallback<Boolean> cb) {

		final String url = buildConfigUrl();
		Logger.v(LOG_TAG, "fetch url = " + url);

		FetchConfigCommand cmd = new FetchConfigCommand(url);
		// Up to 60 retries with a 60000 ms timeout each, so a failing fetch can take a long time
		// to reach onFailure.
		cmd.setRetries(60);
		cmd.setTimeout(1000 * 60);
		cmd.execute(new ICommandCallback<String>() {
			@Override
			public void onSuccess(final String jsonResponse) {
				// A parse failure of any kind is reported through cb.onFailure, so the caller
				// receives exactly one callback either way.
				try {
					Logger.d(LOG_TAG, "Config fetch successful");
					ConfigResponseParser parser = new ConfigResponseParser();
					// The parser writes into its own ConfigDB and returns it; the return value is
					// ignored here.
					parser.parse(jsonResponse);
					cb.onSuccess(true);
				} catch (Exception e) {
					Logger.e(LOG_TAG, "Failed parsing JSON response with a recoverable exception. Getting into recovery mode.");
					cb.onFailure(BelsarioError.newError(e.getMessage()));
				}
			}


			@Override
			public void onFailure(BelsarioError error) {
				// The error may be null; it is logged as "UNKNOWN" and passed on to the callback
				// unchanged.
				Logger.d(LOG_TAG, "Config fetch failed for url= " + url + " with error=" + ((error != null) ? error.getMessage() : "UNKNOWN") );
				cb.onFailure(error);
			}
		});
	}

	/**
	 * Fetches the applet config from the config service
	 * 
	 * @param cb Result will be an AppletConfig  
	 */
	public static void fetchAppletConfig(final ICommandCallback<AppletConfig> cb) {

		final String url = buildAppletConfigURL();

		Logger.d(LOG_TAG, "Fetching applet config with url = " + url);

		FetchAppletConfigCommand cmd = new FetchAppletConfigCommand(url);

		cmd.setRetries(60);
		cmd.setTimeout(1000 * 60);
		cmd.execute(new ICommandCallback<String>() {

			@Override
			public void onSuccess(String jsonResponse) {

				Logger.d(LOG_TAG, "Applet config fetch succeeded!");

				// No try/catch here, so an exception thrown while parsing escapes onSuccess and cb
				// receives neither callback.
				AppletResponseParser parser = new AppletResponseParser();
				AppletConfig config = parser.parse(jsonResponse);
				// The config is stored before the callback runs, so the callback can read it from
				// the ConfigDB.
				configDB.setAppletConfig(config);

				cb.onSuccess(config);
			}

			@Override
			public void onFailure(BelsarioError error) {
				Logger.d(LOG_TAG, "Applet config fetch failed for url = " + url + 
						"with error = " + ((error != null) ? error.getMessage() : "UNKNOWN"));
				
				cb.onFailure(error);
			}
		});
	}
	
	/**
	 * Fetches the external IPV4 address of this device from the config service
	 * 
	 * @param cb Result 'true' once the address is stored in the configDB
	 */
	public static void fetchExternalIPV4Address(final ICommandCallback<Boolean> cb) {

		final String url = buildIPV4AddressUrl();

		Logger.d(LOG_TAG, "Fetching External IP config with url = " + url);

		FetchExternalIPAddressCommand cmd = new FetchExternalIPAddressCommand(url);
		
		cmd.setRetries(60);
		cmd.setTimeout(1000 * 60);
		cmd.execute(new ICommandCallback<String>() {
			
			@Override
			public void onSuccess(String ipv4Address) {
				Logger.d(LOG_TAG, "External IP Address fetched: " + ipv4Address);
				// The response body is stored as it is, without any check that it holds an IPv4
				// address.
				configDB.setExternalIPV4Address(ipv4Address);
				cb.onSuccess(true);
			}

			@Override
			public void onFailure(BelsarioError error) {
				Logger.d(LOG_TAG, "External IP Address fetch failed for url = " + url + 
						"with error = " + ((error != null) ? error.getMessage() : "UNKNOWN"));
				
				cb.onFailure(error);
			}
		});
	}
	
	/**
	 * @return The URL to query to fetch the external IPV4 address from the config service
	 */
	private static String buildIPV4AddressUrl() {
		return ConfigConstants.getBaseURLForConfig(urlMode) + "/ip";
	}

	/**
	 * Loads the test config into the configDB.
	 */
	public static void fetch() {

		configDB.loadTestConfig();
		return;
	}

}
