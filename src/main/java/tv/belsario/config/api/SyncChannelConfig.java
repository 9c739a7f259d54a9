/*
 * Turns a sync channel description of the form {"type": ..., "options": {...}} into a normalised
 * type constant and a map of options. An options key named "channels", in any letter case, is
 * parsed recursively into a list of nested SyncChannelConfig objects, so a channel can contain
 * sub-channels. A missing or unrecognised type leaves TYPE_UNKNOWN, which isValid reports as
 * false. Parse errors are swallowed, so deserialize always returns an object; channelId is never
 * set by parsing and only changes through setChannelId.
 */
package tv.belsario.config.api;

import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SyncChannelConfig describes what type of sync channel to use for a specific receiver
 */
public class SyncChannelConfig {

  public static final String KEY_TYPE = "type";
  public static final String KEY_OPTIONS = "options";
  public static final String KEY_CHANNELS = "channels";

  public static final String OPTION_ID = "id";
  public static final String OPTION_START_PORT = "startPort";

  public static final String TYPE_PUBNUB = "pubnub";
  public static final String TYPE_LOCAL = "local";
  public static final String TYPE_GOOGLE_CAST = "google_cast";
  public static final String TYPE_UNKNOWN = "unknown";
  public static final String TYPE_SENDER_TEST = "sender_test";
  public static final String TYPE_DUAL_PREFERRED = "dual_preferred";
  public static final String TYPE_DUAL_REDUNDANT = "dual_redundant";

  /**
   * Source retention means this annotation is checked only by lint, which flags strings that are
   * not one of the listed constants; it has no effect at run time.
   */
  @Retention(RetentionPolicy.SOURCE)
  @StringDef({TYPE_DUAL_PREFERRED, TYPE_DUAL_REDUNDANT, TYPE_GOOGLE_CAST, TYPE_LOCAL, TYPE_PUBNUB, TYPE_UNKNOWN, TYPE_SENDER_TEST})
  public @interface ChannelType {
  }

  private String type = SyncChannelConfig.TYPE_UNKNOWN;
  /**
   * This stays null when parsing fails before "options" is read or when "options" is not an
   * object.
   */
  private ConcurrentHashMap<String, Object> options;

  private String channelId = "";

  /** Get the type of the sync channel to use */
  @ChannelType
  public String getChannelType() {
    return this.type;
  }

  /** Get the options for the specific sync channel type */
  public ConcurrentHashMap<String, Object> getOptions() {
    // When options is null a new empty map is returned on each call, so entries put into it are
    // not kept.
    if (this.options != null) {
      return this.options;
    }
    return new ConcurrentHashMap<>();
  }

  public void setChannelId(String channelId) {
    this.channelId = channelId;
  }

  public String getChannelId() { return this.channelId; }

  /** Deserialize the config from JSON */
  public static SyncChannelConfig deserialize(JSONObject jsonBlob) {
    return parseSyncChannelConfig(jsonBlob);
  }

  private static
  SyncChannelConfig parseSyncChannelConfig(JSONObject jsonConfig) {
    SyncChannelConfig config = new  SyncChannelConfig();

    try {
      // The type is read before the options, so a missing "type" leaves both the defaults and a
      // null options map, whereas {"type":"PubNub"} without "options" yields type "pubnub" and no
      // options.
      String type = jsonConfig.getString(KEY_TYPE);
      config.type = channelTypeForString(type);
      config.options = parseOptions(jsonConfig.getJSONObject(KEY_OPTIONS));
    } catch (JSONException e) {
    }

    return config;
  }

  private static
  ConcurrentHashMap<String, Object> parseOptions(JSONObject jsonOptions) {
    ConcurrentHashMap<String, Object> options = new ConcurrentHashMap<>();

    Iterator<String> keys = jsonOptions.keys();

    while (keys.hasNext()) {
      String key = keys.next();
      try {
        // The "channels" key is matched without regard to case but stored under its original
        // spelling, so "Channels" stays "Channels" in the map; if its value is not an array, the
        // key is skipped.
        if (key.equalsIgnoreCase(KEY_CHANNELS)) {
          options.put(key, parseChannelList(jsonOptions.getJSONArray(key)));
        } else {
          // Every other option keeps its raw JSON value, so nested objects stay JSONObject
          // instances.
          options.put(key, jsonOptions.get(key));
        }
      } catch (JSONException e) {
      }
    }

    return options;
  }

  private static
  ArrayList<SyncChannelConfig> parseChannelList(JSONArray channels) {
    ArrayList<SyncChannelConfig> channelList = new ArrayList<>();

    try {
      // A non-object element throws and ends the loop, keeping the entries already added; an
      // object without a valid type is still added, with type unknown.
      for (int i = 0; i < channels.length(); i++) {
        channelList.add(parseSyncChannelConfig(channels.getJSONObject(i)));
      }
    } catch (JSONException e) {
    }

    return channelList;
  }

  public boolean isValid() {
    // Parsing yields only the listed constants, so this is false exactly when the type was missing
    // or not recognised.
    return (this.type != null) && (!TYPE_UNKNOWN.equals(this.type));
  }

  @ChannelType
  private static String channelTypeForString(String type) {
    // Matching ignores case and returns the lowercase constant, so "Google_Cast" becomes
    // "google_cast" and can then be compared with equals; any other text, including "", becomes
    // TYPE_UNKNOWN.
    if (TYPE_PUBNUB.equalsIgnoreCase(type)) {
      return TYPE_PUBNUB;
    } else if (TYPE_SENDER_TEST.equalsIgnoreCase(type)) {
      return TYPE_SENDER_TEST;
    } else if (TYPE_GOOGLE_CAST.equalsIgnoreCase(type)) {
      return TYPE_GOOGLE_CAST;
    } else if (TYPE_DUAL_PREFERRED.equalsIgnoreCase(type)) {
      return TYPE_DUAL_PREFERRED;
    } else if (TYPE_DUAL_REDUNDANT.equalsIgnoreCase(type)) {
      return TYPE_DUAL_REDUNDANT;
    } else if (TYPE_LOCAL.equalsIgnoreCase(type)) {
      return TYPE_LOCAL;
    } else {
      return TYPE_UNKNOWN;
    }
  }
}
