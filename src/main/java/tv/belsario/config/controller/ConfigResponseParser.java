/*
 * Turns the config service's JSON reply into a ConfigDB, which each parser creates itself and both
 * parse methods return. The string entry point first rejects replies whose error object carries
 * code 100. The object entry point then reads the external IP, the data header and the first
 * element of data.items, and parseItems splits that element into sections, each written into the
 * same configDB. A JSONException from any required piece is logged and rethrown, so the ConfigDB
 * may already hold the fields read before it.
 */
package tv.belsario.config.controller;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.config.api.ChannelConfig;
import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.config.api.SystemConfig;
import tv.belsario.config.api.ui.UIConfig;
import tv.belsario.utils.JSONUtils;
import tv.belsario.utils.Logger;

/**
 * Parses the JSON config response to prepare the configuration for SDK
 *
 */

public class ConfigResponseParser {

    private static final String LOG_TAG = ConfigResponseParser.class.getSimpleName();

    private ConfigDB configDB = null;

    public ConfigResponseParser() {
        configDB = new ConfigDB();
    }

    /**
     * Malformed JSON and missing fields come out as JSONException, but a code-100 error reply
     * comes out as a RuntimeException, which the catch here does not handle. This is why
     * ConfigFetcher.fetch catches Exception rather than JSONException.
     */
    public ConfigDB parse(String jsonString) throws JSONException {

        ConfigDB messageForm;
        JSONObject jsonObject;
        try {

            jsonObject = new JSONObject(jsonString);

            // Check if the JSON response has error
            if (isErrorResponse(jsonObject)) {
                throw new RuntimeException("JSON response contains a non recoverable error !! Stopping SDK from proceeding further !!");
            }

            messageForm = parse(jsonObject);
        } catch (JSONException e) {
            Logger.e(LOG_TAG, "Failed parsing JSON response with error : " + e.getMessage());
            throw e;
        }
        return messageForm;
    }

    /**
     * Requires "externalIpAddress", plus a "data" object holding string "kind" and "updated" and
     * an "items" array. Fields are stored one by one, so a missing later key throws after earlier
     * ones are already set. Only items[0] is read; any further elements are ignored.
     */
    public ConfigDB parse(JSONObject jsonObject) throws JSONException {
        try {
            Logger.v(LOG_TAG, "Started ");

            // Fetch external IPV4 address of this client
            configDB.setExternalIPV4Address(jsonObject.getString("externalIpAddress"));

            // Parse top level data fields
            JSONObject data = jsonObject.getJSONObject("data");
            configDB.setKind(data.getString("kind"));
            configDB.setUpdated(data.getString("updated"));

            // Continue with the configuration objects
            JSONArray items = data.getJSONArray("items");

            // An empty array such as "items": [] is rejected here even though the key exists.
            if (null == items || items.length() <= 0) {
                Logger.e(LOG_TAG, "Items element missing in JSON response !! ");
                throw new JSONException("missing \"Items\" element in JSON response");
            } else {

                // The application's configuration is the first element of 'items'.
                parseItems(items.getJSONObject(0));
            }

        } catch (JSONException e) {
            Logger.e(LOG_TAG, "Failed parsing ITEMS from JSON response with error : " + e.getMessage());
            throw e;
        }
        return configDB;
    }

    /**
     * metricsParams, channelKeys and features are read with getJSONObject, so they are required
     * and throw when absent. allowedScreenDevices is guarded by has(). systemConfig, uiConfig,
     * tips and syncInfo use opt*, which yields null when absent, and their parsers then store
     * nothing. Because the required sections come before the optional ones, a missing required
     * section stops parsing before any optional section is stored.
     */
    protected void parseItems(JSONObject items) throws JSONException {

    	Logger.v(LOG_TAG, "parseItems: start parsing screen devices");      
    	if (items.has("allowedScreenDevices")) {
            parseAllowedScreenDevices(items.getJSONArray("allowedScreenDevices"));
        }
    	
    	Logger.v(LOG_TAG, "parseItems: finished parsing screen devices");

    	parseMetricsConfig(items.getJSONObject("metricsParams"));
    	parseChannelConfig(items.getJSONObject("channelKeys"));
    	parseFeatures(items.getJSONObject("features"));
        parseSystemConfig(items.optJSONObject("systemConfig"));
    	parseUIConfig(items.optJSONObject("uiConfig"));
        parseTipsConfig(items.optJSONArray("tips"));
        parseSyncInfo(items.optJSONObject("syncInfo"));

    }

    protected void parseAllowedScreenDevices(JSONArray devices) throws JSONException {
        try {       
            // Each entry is turned back into a string for ScreenDeviceConfig.deserialize and added
            // in array order. If a later entry fails, the earlier ones stay added.
            for (int i= 0; i<devices.length(); i++) {
                JSONObject jasonDevice = devices.getJSONObject(i);
                Logger.v(LOG_TAG, "screen device "+ i + " - " + jasonDevice.toString());
                ScreenDeviceConfig device = ScreenDeviceConfig.deserialize(jasonDevice.toString());
                configDB.addAllowedScreenDevices(device);
            }
            Logger.d(LOG_TAG, "Finished parsing allowed screen devices : " + configDB.getAllowedDeviceSet());
        } catch (JSONException ex) {
            Logger.d(LOG_TAG, "Error while parsing Allowed Screen Devices, switching to recovery mode");
            throw ex;
        }
    }

    protected void parseFeatures(JSONObject features) {
    	// The JSON object is flattened to a string, turned into a map by JSONUtils.deserialize,
    	// and copied into a ConcurrentHashMap before being stored. parseMetricsConfig does the
    	// same for metricsParams.
    	configDB.setFeatures(new ConcurrentHashMap<>(JSONUtils.deserialize(features.toString())));

    	Logger.d(LOG_TAG, "Finished parsing features : " + configDB.getFeatures());
    }
    
    protected void parseMetricsConfig(JSONObject metrics) {

    	configDB.setMetricsParams(new ConcurrentHashMap<>(JSONUtils.deserialize(metrics.toString())));

    	Logger.d(LOG_TAG, "Finished parsing metrics config : " + configDB.getMetricsParams());
    }

    protected void parseChannelConfig(JSONObject channelKeysJSON) throws JSONException {
    	ChannelConfig channelConfig = ChannelConfig.deserialize(channelKeysJSON.toString());
    	
        // Deserializing can succeed and still leave the keys incomplete. That case is turned into
        // a JSONException, so channel keys are only stored when complete.
        if (channelConfig.isIncomplete()) {
            Logger.e(LOG_TAG, "Channel keys missing in JSON response for config API");
            throw new JSONException("Channel Keys not available");
        }
    	
    	configDB.setChannelKeys(channelConfig);
    	
    	Logger.d(LOG_TAG, "Finished parsing Channel Keys : " + configDB.getChannelKeys());
    }
    
    /**
     * Parses the system config as part of the default Application config.
     * The system config is not mandatory, so this API returns void and doesn't throw any exception
     *  
     * @param systemConfig
     */
    protected void parseSystemConfig(JSONObject systemConfig) {
        // The value is null when the key is absent or not an object, and the system config is then
        // left as it was. parseUIConfig follows the same rule.
        if (systemConfig != null) {
            configDB.setSystemConfig(new SystemConfig(systemConfig));
        }
    }
    
    protected void parseUIConfig(JSONObject uiConfig) {
    	if (uiConfig != null) {
        	configDB.setUIConfig(new UIConfig(uiConfig));
    	}
    }

    /**
     * Each element is read with getString and stored in array order through setTestIPs. A
     * JSONException from any element aborts the whole parse.
     */
    protected void parseTipsConfig(JSONArray tips) throws JSONException {
        if (tips != null) {
            List<String> tipsList = new ArrayList<>();
            for (int i = 0; i < tips.length(); i++) {
                tipsList.add(tips.getString(i));
            }
            configDB.setTestIPs(tipsList);
        }
    }

    void parseSyncInfo(JSONObject syncInfo) {
        if (syncInfo != null) {
            // Both syncInfo and its "channel" member are optional; a SyncChannelConfig is stored
            // only when both are objects.
            JSONObject channel = syncInfo.optJSONObject("channel");
            if (channel != null) {
                configDB.setSyncChannelConfig(SyncChannelConfig.deserialize(channel));
            }
        }
    }

    /**
     * Checks whether the JSON response from a call to the config URL is an error response
     * (an 'error' object with code 100).
     *
     * @param message The incoming json message represented as a JSONObject
     * @return A boolean value that can be interpreted as:
     * - true: the incoming message is an error message and not a proper config message
     * - false: the incoming message is a proper config message
     * @throws JSONException Thrown when the error object is not parsable
     */
    public boolean isErrorResponse(JSONObject message) throws JSONException {
    	
    	Logger.d(LOG_TAG, "Verifying if JSON response has error object ");
        boolean hasError = false;
        JSONObject errorObject = null;
        int errorCode;
        String errorMessage;

        try {
            // A reply with no "error" key counts as a normal config. If "error" is not an object
            // or lacks an integer "code", the exception is rethrown. Any code other than 100, e.g.
            // 200, returns false, while code 100 also requires a string "message".
            if (!message.has("error")) {
                return false;
            }
            errorObject = message.getJSONObject("error");
            if (null != errorObject) {
                errorCode = errorObject.getInt("code");

                if (errorCode == 100) {
                    errorMessage = errorObject.getString("message");

                    hasError = true;
                    Logger.e(LOG_TAG, "JSON response has ERROR object " + errorMessage);
                }
            }
        } catch (JSONException ex) {
            Logger.e(LOG_TAG, "JSON Parse exception while validating error : " + ex.getMessage());
            throw ex;
        }

        if (false == hasError) {
            Logger.d(LOG_TAG, "JSON response does not contain error object");
        }
        return hasError;
    }

}
