/*
 * Builds sync channel configs and fills in their channel ids from device data. The static create
 * methods turn a type and optional options into JSON for SyncChannelConfig.deserialize.
 * getEnrichedSyncChannelConfig later changes a config in place. For pubnub and sender_test it
 * substitutes data values into the colon-separated "id" option, then sets the channel id from
 * ConfigManager using that result and the app and device-type values. For dual types it does this
 * for each sub-config under the "channels" option.
 */
package tv.belsario.sync.channel.factory;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.utils.Logger;

public class SyncChannelConfigFactory {

    //------------------------------------------------------
    // Variable Declaration
    //------------------------------------------------------

    private static String LOG_TAG = SyncChannelConfigFactory.class.getSimpleName();

    /**
     * Used as the Google Cast channel id, since those configs carry no options.
     */
    public static final String GOOGLECAST_CUSTOM_CHANNEL_NAMESPACE = "urn:x-cast:tv.belsario.sync";

    /**
     * Key names for the provider data. setChannelId reads APP_ID and DEVICE_TYPE, and any pubnub
     * id segment equal to a key in the map is replaced by that key's value.
     */
    public static final String APP_ID = "app_id";
    public static final String DEVICE_ID = "device_id";
    public static final String SESSION_ID = "session_id";
    public static final String SERIAL_NUMBER = "serial_number";
    public static final String DEVICE_TYPE = "device_type";
    public static final String FRIENDLY_NAME = "friendly_name";
    public static final String EXT_IP = "ext_ip";
    public static final String INT_IP = "int_ip";

    //------------------------------------------------------
    // Public APIs
    //------------------------------------------------------

    public static SyncChannelConfig createPubnubChannelConfig(String pubnubId) {
        // Example: "app_id:device_id" yields
        // {"type":"pubnub","options":{"id":"app_id:device_id"}}.
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("id", pubnubId);
        return createChannelConfig("pubnub", data);
    }

    public static SyncChannelConfig createSenderTestChannelConfig(String pubnubId) {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("id", pubnubId);
        return createChannelConfig("sender_test", data);
    }

    public static SyncChannelConfig createGoogleCastChannelConfig() {
        SyncChannelConfig channelConfig = createChannelConfig("google_cast", null);
        channelConfig.setChannelId(GOOGLECAST_CUSTOM_CHANNEL_NAMESPACE);
        return channelConfig;
    }

    /**
     * With null data the JSON has no "options" key. Any exception is caught, so deserialize gets
     * whatever was built before it.
     */
    private static SyncChannelConfig createChannelConfig(String channelType, @Nullable HashMap<String, String> data) {

        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("type", channelType);
            if (data != null) {
                JSONObject options = new JSONObject();
                for (String key : data.keySet()) {
                    options.put(key, data.get(key));
                }
                jsonData.put("options", options);
            }
        }
        catch (Exception e) {
            // Ignore
        }

        return SyncChannelConfig.deserialize(jsonData);
    }

    /**
     * Mutates and returns the same object. A null type, or any type not listed below, leaves it
     * untouched. getData is called once for each config that is enriched.
     */
    public SyncChannelConfig getEnrichedSyncChannelConfig(SyncChannelConfig syncChannelConfig, @NonNull ChannelConfigDataProvider channelConfigDataProvider) {

        String channelType = syncChannelConfig.getChannelType();
        if (channelType == null) {
            return syncChannelConfig;
        }
        switch (channelType) {
            case "pubnub":
            case "sender_test":
                enrichSyncChannelConfig(syncChannelConfig, channelConfigDataProvider.getData());
                break;
            case "dual_preferred":
            case "dual_redundant":
                // The outer dual id is cleared; its sub-configs get their own ids below.
                syncChannelConfig.setChannelId("");

                List<SyncChannelConfig> secondSyncChannelConfigs =
                        getDualChannelsConfig(syncChannelConfig);

                if (secondSyncChannelConfigs != null) {
                    for (SyncChannelConfig secondSyncChannelConfig : secondSyncChannelConfigs) {
                        enrichSyncChannelConfig(secondSyncChannelConfig, channelConfigDataProvider.getData());
                    }
                }
                break;
        }
        return syncChannelConfig;
    }


    /**
     * The returned map feeds both id segment substitution and the app and device-type inputs of
     * the channel id.
     */
    public interface ChannelConfigDataProvider {

        @NonNull
        HashMap<String, String> getData();

    }

    //------------------------------------------------------
    // Internal helpers
    //------------------------------------------------------

    private void enrichSyncChannelConfig(@NonNull SyncChannelConfig syncChannelConfig, @Nullable HashMap<String, String> data) {

        // Matched case-insensitively; sub-configs of other types, such as google_cast, keep their
        // id.
        String channelType = syncChannelConfig.getChannelType();

        // Update the channel id of pubnub based channels
        if (channelType.equalsIgnoreCase("pubnub") || channelType.equalsIgnoreCase("sender_test")) {
            String enrichedPubnubId = getEnrichedPubnubId(syncChannelConfig, data);
            setChannelId(syncChannelConfig, enrichedPubnubId, data);
        }

    }

    /**
     * Uses "" when options or the "id" key are absent.
     */
    String getEnrichedPubnubId(SyncChannelConfig syncChannelConfig, @Nullable HashMap<String, String> data) {
        String pubnubId = "";
        ConcurrentHashMap<String, Object> channelOptions = syncChannelConfig.getOptions();
        if (channelOptions != null && channelOptions.containsKey("id")) {
            pubnubId = (String) channelOptions.get("id");
        }

        return enrichPubnubId(pubnubId, data);
    }

    /**
     * Each segment that is a data key is replaced by its value, and unknown segments stay as they
     * are. Example: "sync:device_id" with {device_id=D7} gives "sync:D7". With null or empty data
     * the result is "", not the input id.
     */
    private String enrichPubnubId(String pubnubId, @Nullable HashMap<String, String> data) {
        Logger.i(LOG_TAG, "enrichPubnubId");

        String enrichedPubnubId = "";
        if (data != null && data.size() > 0) {
            String[] keys = pubnubId.split(":");
            for (String key : keys) {
                if (enrichedPubnubId.length() > 0) {
                    enrichedPubnubId += ":";
                }
                String value = data.get(key);
                enrichedPubnubId += value != null ? value : key;
            }
            Logger.d(LOG_TAG, "dataMap:"+ data.toString() );
        }
        Logger.d(LOG_TAG, "id:"+ pubnubId + "\n enrichedId:" + enrichedPubnubId);
        return enrichedPubnubId;
    }

    /**
     * Null data leaves the channel id as it was. Missing APP_ID or DEVICE_TYPE entries are passed
     * as empty strings.
     */
    private void setChannelId(SyncChannelConfig syncChannelConfig, String enrichedPubnubId, @Nullable HashMap<String, String> data) {
        if (data != null) {

            String appKey = data.containsKey(APP_ID)? data.get(APP_ID) : "";
            String deviceModelName = data.containsKey(DEVICE_TYPE)? data.get(DEVICE_TYPE) : "";

            String channelId = ConfigManager.getInstance().getChannelIDWithMD5Hash(appKey, deviceModelName, enrichedPubnubId);
            syncChannelConfig.setChannelId(channelId);

            Logger.d(LOG_TAG, "channelId:"+ channelId);
        }
    }

    /**
     * Returns the very list stored under "channels", so enriching its elements changes the parent
     * config. Missing options or a missing key give a new empty list.
     */
    public static List<SyncChannelConfig> getDualChannelsConfig(SyncChannelConfig syncChannelConfig) {
        ConcurrentHashMap<String,Object> options = syncChannelConfig.getOptions();

        if (options == null) {
            return new ArrayList<SyncChannelConfig>();
        }
        if (options.containsKey("channels")) {
            return (ArrayList<SyncChannelConfig>)options.get("channels");
        }
        return new ArrayList<SyncChannelConfig>();
    }

}
