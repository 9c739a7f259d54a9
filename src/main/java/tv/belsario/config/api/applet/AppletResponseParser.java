/*
 * Builds an AppletConfig from a JSON object whose sections are uiInfo, adInfo, drmInfo and
 * extensionsInfo. Each parser instance owns a single AppletConfig, and parse fills that object and
 * returns it, so calling parse twice on one instance returns the same object with values from both
 * calls mixed. A missing section or key leaves the AppletConfig defaults: empty strings, zero
 * counts and an empty extension array. Malformed JSON is logged and still returns the config.
 */
package tv.belsario.config.api.applet;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.Logger;

public class AppletResponseParser {

  private static final String LOG_TAG = "AppletResponseParser";

  private static final String DRM_INFO = "drmInfo";

  private static final String SPLASH_SCREEN_URL = "splashScreenURL";
  private static final String APPLET_NAME = "appletName";
  private static final String PRIMARY_COLOR = "primaryColor";
  private static final String SECONDARY_COLOR = "secondaryColor";
  private static final String TERTIARY_COLOR = "tertiaryColor";
  private static final String UI_INFO = "uiInfo";

  private static final String AD_TAG_URL = "adTagURL";
  private static final String AD_TAG_URL_TYPE = "adTagURLType";
  private static final String AD_SYSTEM_TYPE = "adSystemType";
  private static final String PRE_ROLL_AD_COUNT = "prerollAdCount";
  private static final String MID_ROLL_AD_COUNT = "midrollAdCount";
  private static final String POST_ROLL_AD_COUNT = "postrollAdCount";
  private static final String AD_INFO = "adInfo";

  private static final String EXTENSIONS_ORDER = "extensionsOrder";
  private static final String EXTENSIONS_INFO = "extensionsInfo";
  private static final String EXTENSION_TYPE = "type";
  private static final String EXTENSION_ORDER = "order";
  private static final String EXTENSION_CONFIG = "config";
  private static final String EXTENSION_CONFIG_IMAGE_URL = "imageUrl";

  /**
   * Created along with the parser and filled in place by each section parser, instead of being
   * built once per parse call.
   */
  @NonNull
  private final AppletConfig appletConfig = new AppletConfig();

  @NonNull
  public AppletConfig parse(@NonNull String serializedAppletConfig) {
    try {
      final JSONObject json = new JSONObject(serializedAppletConfig);
      // The private overload works on the parsed object, so JSON syntax errors are caught only
      // here.
      parse(json);
    } catch (JSONException e) {
      Logger.e(LOG_TAG, "Error parsing applet config: " + e.getLocalizedMessage());
    }
    return appletConfig;
  }

  private void parse(@NonNull JSONObject json) {
    // optJSONObject returns null for a section that is missing or not an object, and each section
    // parser checks for that null, so any section may be left out.
    parseUiInfo(json.optJSONObject(UI_INFO));
    parseAdInfo(json.optJSONObject(AD_INFO));
    parseDRMInfo(json.optJSONObject(DRM_INFO));
    parseExtensionsInfo(json.optJSONObject(EXTENSIONS_INFO));
  }

  private void parseUiInfo(@Nullable JSONObject uiInfoJson) {
    if (uiInfoJson != null) {

      // The has check matters because optString would return "" for a missing key, and this way a
      // missing key leaves the current value in place.
      if (uiInfoJson.has(APPLET_NAME)) {
        appletConfig.setAppletName(uiInfoJson.optString(APPLET_NAME));
      }

      if (uiInfoJson.has(SPLASH_SCREEN_URL)) {
        appletConfig.setSplashScreenURL(uiInfoJson.optString(SPLASH_SCREEN_URL));
      }

      if (uiInfoJson.has(PRIMARY_COLOR)) {
        appletConfig.setPrimaryColor(uiInfoJson.optString(PRIMARY_COLOR));
      }

      if (uiInfoJson.has(SECONDARY_COLOR)) {
        appletConfig.setSecondaryColor(uiInfoJson.optString(SECONDARY_COLOR));
      }

      if (uiInfoJson.has(TERTIARY_COLOR)) {
        appletConfig.setTertiaryColor(uiInfoJson.optString(TERTIARY_COLOR));
      }
    }
  }

  private void parseAdInfo(@Nullable JSONObject adInfoJson) {
    if (adInfoJson != null) {
      if (adInfoJson.has(AD_TAG_URL)) {
        appletConfig.setAdTagURL(adInfoJson.optString(AD_TAG_URL));
      }

      if (adInfoJson.has(AD_TAG_URL_TYPE)) {
        appletConfig.setAdTagURLType(adInfoJson.optString(AD_TAG_URL_TYPE));
      }

      if (adInfoJson.has(AD_SYSTEM_TYPE)) {
        appletConfig.setAdSystemType(adInfoJson.optString(AD_SYSTEM_TYPE));
      }

      // optInt gives 0 for a value that cannot be read as a number, and a fractional number is
      // truncated, so 2.7 becomes 2.
      if (adInfoJson.has(PRE_ROLL_AD_COUNT)) {
        appletConfig.setPreRollAdCount(adInfoJson.optInt(PRE_ROLL_AD_COUNT));
      }

      if (adInfoJson.has(MID_ROLL_AD_COUNT)) {
        appletConfig.setMidRollAdCount(adInfoJson.optInt(MID_ROLL_AD_COUNT));
      }

      if (adInfoJson.has(POST_ROLL_AD_COUNT)) {
        appletConfig.setPostRollAdCount(adInfoJson.optInt(POST_ROLL_AD_COUNT));
      }
    }
  }

  private void parseExtensionsInfo(@Nullable JSONObject extensionsInfoJson) {
    if (extensionsInfoJson != null) {
      final JSONArray extensionsOrderJson = extensionsInfoJson.optJSONArray(EXTENSIONS_ORDER);
      // The extension array is replaced only when extensionsOrder is present; otherwise it stays
      // empty.
      if (extensionsOrderJson != null) {
        ArrayList<AppletExtension> appletExtensions = new ArrayList<>();

        // Extensions keep the array order of the JSON and are not sorted by their "order" field.
        for (int i = 0; i < extensionsOrderJson.length(); i++) {
          // A non-object element gives parseExtension a null, so a default extension with type ""
          // and order 0 is still added, and the result has the same length as the JSON array.
          final AppletExtension appletExtension = parseExtension(extensionsOrderJson.optJSONObject(i));
          appletExtensions.add(appletExtension);
        }

        appletConfig.setAppletExtensions(toArray(appletExtensions));
      }
    }
  }

  private AppletExtension[] toArray(ArrayList<AppletExtension> appletExtensions) {
    AppletExtension[] extensions = new AppletExtension[0];
    try {
      // If the conversion throws, the empty array set above is returned.
      extensions = appletExtensions.toArray(new AppletExtension[appletExtensions.size()]);
    } catch (Exception e) {
      Logger.e(LOG_TAG, "Error converting applet extensions: " + e.getLocalizedMessage());
    }
    return extensions;
  }

  @NonNull
  private AppletExtension parseExtension(@Nullable JSONObject extensionInfoJson) {
    final AppletExtension extension = new AppletExtension();

    if (extensionInfoJson != null) {
      if (extensionInfoJson.has(EXTENSION_TYPE)) {
        extension.setType(extensionInfoJson.optString(EXTENSION_TYPE));
      }

      if (extensionInfoJson.has(EXTENSION_ORDER)) {
        extension.setOrder(extensionInfoJson.optInt(EXTENSION_ORDER));
      }

      // The default Config, with imageUrl "", is replaced only when "config" is actually an
      // object.
      if (extensionInfoJson.has(EXTENSION_CONFIG)) {
        final JSONObject configJson = extensionInfoJson.optJSONObject(EXTENSION_CONFIG);

        if (configJson != null) {
          extension.setConfig(parseExtensionConfig(configJson));
        }
      }
    }
    return extension;
  }

  @NonNull
  private AppletExtension.Config parseExtensionConfig(@NonNull JSONObject configJson) {
    final AppletExtension.Config config = new AppletExtension.Config();

    if (configJson.has(EXTENSION_CONFIG_IMAGE_URL)) {
      config.setImageUrl(configJson.optString(EXTENSION_CONFIG_IMAGE_URL));
    }

    return config;
  }

  private void parseDRMInfo(@Nullable JSONObject drmInfoJson) {
    // DRM info is not parsed
  }
}
