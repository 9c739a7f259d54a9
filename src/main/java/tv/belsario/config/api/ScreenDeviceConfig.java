/*
 * Holds the discovery settings a partner supplies for one device and converts them to and from a
 * flat JSON object. deserialize sends each known key to its string field or map and puts every
 * other top-level key into mCustomParams, and serialize writes those custom keys back at the top
 * level. The feature and sync sections are kept as raw JSON values, which isCCEnabled,
 * getSyncMethod and getSyncChannelConfig read on demand; the last of these hands the nested
 * "channel" object to SyncChannelConfig.deserialize. JSON errors are logged rather than thrown, so
 * callers get a config object back even from bad input.
 */
package tv.belsario.config.api;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.Logger;

/**
 * Configuration supplied by the Screen partner to configure discovery of the device.
 */
public class ScreenDeviceConfig {

 private static final String LOG_TAG = "ScreenDeviceConfig";

 private static final String KEY_TYPE = "type";
 private static final String KEY_APP_STORE_ID = "appStoreId";
 private static final String KEY_DIAL_NAME = "dialName";
 private static final String KEY_PACKAGE_NAME = "packageName";
 private static final String KEY_APP_NAME = "appName";
 private static final String KEY_TARGET_APP_ID = "targetAppId";
 private static final String KEY_APP_TYPE = "appType";
 private static final String KEY_FILTERS = "filters";
 private static final String KEY_STREAM_INFO = "streamInfo";
 private static final String KEY_FEATURE_INFO = "featureInfo";
 private static final String KEY_CC_ENABLED = "ccEnabled";
 private static final String KEY_SYNC_INFO = "syncInfo";

 private static final String KEY_FILTER_MATCHER = "matcher";
 private static final String KEY_FILTER_PROPERTY = "property";
 private static final String KEY_SYNC_INFO_CHANNEL = "channel";
 private static final String KEY_SYNC_METHOD = "syncMethod";

 /**
  * mDeviceType and mAppType start as null, while the other string fields start as empty strings;
  * serialize leaves a key out of its output while that key's field is null.
  */
 public String mDeviceType;
 public String mAppStoreId = "";
 public String mDialName = "";
 public String mPackageName = "";
 public String mAppName = "";
 public String mTargetAppId = "";
 public String mAppType;
 /**
  * deserialize replaces each of these maps with a new one when its key is present, so code holding
  * a reference to an old map won't see the new values.
  */
 public ConcurrentHashMap<String, String> mFilters;
 public ConcurrentHashMap<String, Object> mStreamInfo;
 public ConcurrentHashMap<String, String> mCustomParams;
 public ConcurrentHashMap<String, Object> mFeaturesInfo;
 public ConcurrentHashMap<String, Object> mSyncInfo;

 public ScreenDeviceConfig() {
  mAppName = "";
  mFilters = new ConcurrentHashMap<>();
  mStreamInfo = new ConcurrentHashMap<>();
  mCustomParams = new ConcurrentHashMap<>();
  mFeaturesInfo = new ConcurrentHashMap<>();
  mSyncInfo = new ConcurrentHashMap<>();
 }

 /**
  * Returns true if CC is enabled, false otherwise
  *
  * @return CC enabled status
  */
 public boolean isCCEnabled() {
  // The stored value is converted with toString and then parseBoolean, so both a JSON true and the
  // string "TRUE" give true, while 1, "yes" or a missing key give false.
  if (mFeaturesInfo.containsKey(KEY_CC_ENABLED)) {
   String ccEnableValue = mFeaturesInfo.get(KEY_CC_ENABLED).toString();
   return Boolean.parseBoolean(ccEnableValue);
  }

  return false;
 }

 /**
  * Returns true is a syncType is present/configured
  *
  * @return true if a sync type is present, false otherwise
  */
 public boolean hasSyncMethod() {
  // Since getSyncMethod returns "" both when the key is absent and when its value is not a string,
  // this is false in both cases.
  return !TextUtils.isEmpty(this.getSyncMethod());
 }

 /**
  * Returns the name of the sync method
  *
  * @return The name of the sync method
  */
 public String getSyncMethod() {
  String syncType = "";
  if (this.mSyncInfo.containsKey(KEY_SYNC_METHOD)) {
   try {
    // Values come from deserializeJSONObject as raw JSON values, so a number stored under
    // syncMethod fails this cast, gets logged, and leaves the result as "".
    syncType = (String)this.mSyncInfo.get(KEY_SYNC_METHOD);
   } catch (Exception e) {
    Logger.e(LOG_TAG, String.format(Locale.US, "Could not cast syncType value: %s to a String", KEY_SYNC_METHOD));
   }
  }

  return syncType;
 }

 /**
  * Returns a {@link SyncChannelConfig} configured by the partner for what type of sync channel to use and it's options
  * @return the SyncChannelConfig for this device
  */
 public SyncChannelConfig getSyncChannelConfig() {
  // Starting from an empty object means a missing or wrongly typed channel still reaches
  // SyncChannelConfig.deserialize, which then finds no "type" and returns an invalid config of
  // type unknown.
  JSONObject channelData = new JSONObject();

  if (this.mSyncInfo.containsKey(KEY_SYNC_INFO_CHANNEL)) {
   try {
    channelData = (JSONObject) this.mSyncInfo.get(KEY_SYNC_INFO_CHANNEL);
   } catch (Exception e) {
    Logger.e(LOG_TAG, String.format(Locale.US, "Could not cast syncChannel value: %s to a JSONObject", KEY_SYNC_INFO_CHANNEL));
   }
  }

  return SyncChannelConfig.deserialize(channelData);
 }

 /**
  * Serialize the config as JSON, using the same JSON format that can be supplied directly in the
  * BelsarioOptions
  *
  * @param config Config to serialize
  * @return JSON representation of the config
  */
 public static JSONObject serialize(ScreenDeviceConfig config) {
  // mAppType is left out of the output while it is null.
  JSONObject json = new JSONObject();
  try {
   json.put(KEY_TYPE, config.mDeviceType);
   json.put(KEY_APP_STORE_ID, config.mAppStoreId);
   json.put(KEY_DIAL_NAME, config.mDialName);
   json.put(KEY_PACKAGE_NAME, config.mPackageName);
   json.put(KEY_APP_NAME, config.mAppName);
   json.put(KEY_TARGET_APP_ID, config.mTargetAppId);
   json.put(KEY_APP_TYPE, config.mAppType);
   json.put(KEY_FILTERS, serializeFilters(config.mFilters));
   json.put(KEY_STREAM_INFO, serializeHashMap(config.mStreamInfo));
   json.put(KEY_FEATURE_INFO, serializeHashMap(config.mFeaturesInfo));
   json.put(KEY_SYNC_INFO, serializeHashMap(config.mSyncInfo));

   // Custom params are written after the standard keys, so a custom key with a standard name such
   // as "type" replaces the value written above.
   if (config.mCustomParams != null) {
    Set<String> keys = config.mCustomParams.keySet();
    for (String key : keys) {
     json.put(key, config.mCustomParams.get(key));
    }
   }
  } catch (JSONException e) {
   Logger.w(LOG_TAG, e.getLocalizedMessage());
  }

  return json;
 }

 /**
  * Deserialize the config from JSON
  *
  * @param serializedConfig JSON representation of the config
  * @return Deserialized config
  */
 public static ScreenDeviceConfig deserialize(String serializedConfig) {
  ScreenDeviceConfig config = new ScreenDeviceConfig();

  try {
   // A parse failure here, or on any key in the loop, ends the whole loop, so fields set before
   // the failing key stay set and later keys are skipped.
   JSONObject json = new JSONObject(serializedConfig);
   Iterator<String> keys = json.keys();

   while (keys.hasNext()) {
    // Add all additional selected key  values to custom params
    String key = keys.next();

    switch (key) {
     case KEY_TYPE:
      config.mDeviceType = json.getString(key);
      break;
     case KEY_APP_STORE_ID:
      config.mAppStoreId = json.getString(key);
      break;
     case KEY_DIAL_NAME:
      config.mDialName = json.getString(key);
      break;
     case KEY_PACKAGE_NAME:
      config.mPackageName = json.getString(key);
      break;
     case KEY_APP_NAME:
      config.mAppName = json.getString(key);
      break;
     case KEY_TARGET_APP_ID:
      config.mTargetAppId = json.getString(key);
      break;
     case KEY_APP_TYPE:
      config.mAppType = json.getString(key);
      break;
     // Filters arrive as an array of {"property":..., "matcher":...} objects, not as a JSON
     // object, so this key needs its own parser.
     case KEY_FILTERS:
      JSONArray filtersArray = json.getJSONArray(key);
      config.mFilters = deserializeFilters(filtersArray);
      break;
     // These three sections are copied only one level deep, so nested objects and arrays stay as
     // JSONObject or JSONArray values inside the map.
     case KEY_STREAM_INFO:
      config.mStreamInfo = deserializeJSONObject(json.getJSONObject(key));
      break;
     case KEY_FEATURE_INFO:
      config.mFeaturesInfo = deserializeJSONObject(json.getJSONObject(key));
      break;
     case KEY_SYNC_INFO:
      config.mSyncInfo = deserializeJSONObject(json.getJSONObject(key));
      break;
     // Every key that is not recognised becomes a custom param stored as a string, which is how
     // partner-specific settings pass through unchanged in a serialize and deserialize round trip.
     default:
      config.mCustomParams.put(key, json.getString(key));
      break;
    }
   }
  } catch (JSONException e) {
   Logger.w(LOG_TAG, e.getLocalizedMessage());
  }


  return config;
 }

 /**
  * Converts [{"property":"model","matcher":"X.*"}] into the map {model=X.*}; an entry missing
  * either key is logged and skipped, and a repeated property keeps the last matcher.
  */
 private static ConcurrentHashMap<String, String> deserializeFilters(JSONArray array) {
  ConcurrentHashMap<String, String> filters = new ConcurrentHashMap<>();

  for (int i = 0; i < array.length(); i++) {
   try {
    JSONObject jsonObject = array.getJSONObject(i);
    filters.put(jsonObject.getString(KEY_FILTER_PROPERTY), jsonObject.getString(KEY_FILTER_MATCHER));
   } catch (JSONException e) {
    Logger.w(LOG_TAG, e.getLocalizedMessage());
   }
  }

  return filters;
 }

 /**
  * Entries are written in the {"property":..., "matcher":...} shape that deserializeFilters reads.
  */
 private static JSONArray serializeFilters(ConcurrentHashMap<String, String> filters) {
  JSONArray jsonArray = new JSONArray();
  // The order of the array follows the map's iteration order, not the order in which the filters
  // were parsed.
  for (Map.Entry<String, String> entry : filters.entrySet()) {
   JSONObject jsonObject = new JSONObject();
   try {
    jsonObject.put(KEY_FILTER_PROPERTY, entry.getKey());
    jsonObject.put(KEY_FILTER_MATCHER, entry.getValue());
    jsonArray.put(jsonObject);
   } catch (JSONException e) {
    Logger.w(LOG_TAG, e.getLocalizedMessage());
   }
  }

  return jsonArray;
 }

 /**
  * This is a shallow copy of the top-level entries only, which is why getSyncChannelConfig can
  * cast the "channel" value straight to JSONObject.
  */
 private static ConcurrentHashMap<String, Object> deserializeJSONObject(JSONObject object) {
  ConcurrentHashMap<String, Object> hashMap = new ConcurrentHashMap<>();
  Iterator<String> keys = object.keys();

  while (keys.hasNext()) {
   String key = keys.next();
   try {
    hashMap.put(key, object.get(key));
   } catch (JSONException e) {
    Logger.w(LOG_TAG, e.getLocalizedMessage());
   }
  }

  return hashMap;
 }

 /**
  * This is the inverse of deserializeJSONObject: stored JSONObject, JSONArray and primitive values
  * are put back as they are, and an entry the JSON object rejects is logged and left out.
  */
 private static JSONObject serializeHashMap(ConcurrentHashMap<String, Object> hashMap) {
  JSONObject jsonObject = new JSONObject();

  for (Map.Entry<String, Object> entry : hashMap.entrySet()) {
   try {
    jsonObject.put(entry.getKey(), entry.getValue());
   } catch (JSONException e) {
    Logger.w(LOG_TAG, e.getLocalizedMessage());
   }
  }

  return jsonObject;
 }

 @Override
 public String toString() {
  // mAppType, mFeaturesInfo and mSyncInfo are not included in this text.
  return "ScreenDeviceConfig{" +
      "mDeviceType=" + mDeviceType +
      ", mAppStoreId='" + mAppStoreId + '\'' +
      ", mDialName='" + mDialName + '\'' +
      ", mPackageName='" + mPackageName + '\'' +
      ", mAppName='" + mAppName + '\'' +
      ", mTargetAppId='" + mTargetAppId + '\'' +
      ", mFilters='" + mFilters + '\'' +
      ", mStreamInfo='" + mStreamInfo + '\'' +
      ", mCustomParams=" + mCustomParams +
      '}';
 }
}
