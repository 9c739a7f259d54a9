/*
 * Fetches remote settings for an id on an AsyncTask background thread and writes them into shared
 * settings and feature toggles. doInBackground builds the URL from a stored or default base plus
 * the id. It submits a request through the context's network manager and waits a bounded time for
 * the string result. It then hands the parsed JSON to parseJSONSettings. The tracking URL stored
 * there is the base URL that Analytics.Request reads.
 */
package com.brarevio.internal.settings;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;

import com.brarevio.internal.ads.GeneralRequest;
import com.brarevio.internal.core.SPXContext;
import com.brarevio.internal.util.SPXLog;

import java.util.Locale;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Retrieves remote settings for a particular id and stores them, together with the feature
 * toggles, in the shared settings.
 */
@SuppressWarnings("FieldCanBeLocal")
public class SettingsLoader extends AsyncTask<String, Void, Void>
{
  private final String TAG = SettingsLoader.class.getSimpleName();
  /**
   * Milliseconds that doInBackground waits on the request's Future before the get throws a
   * timeout.
   */
  private final int NETWORK_TIMEOUT = 2000;
  protected SPXContext _ctx;
  private Thread _requestThread;

  public SettingsLoader( SPXContext ctx )
  {
    _ctx = ctx;
  }

  @Override protected Void doInBackground(String... params)
  {
    // Only the first execute argument is used, as the id appended to the settings URL.
    String url = getSettingsUrl(params[0]);

    GeneralRequest req = new GeneralRequest( _ctx, url );
    try {
      Future<String> future = _ctx.getNetworkManager().execute( req );
      JSONObject json = new JSONObject( future.get(NETWORK_TIMEOUT, TimeUnit.MILLISECONDS) );
      parseJSONSettings(json);
    } catch ( Exception e ) {
      SPXLog.w(TAG, String.format(Locale.ENGLISH, "Error querying settings from host: %s",
                                  e.getLocalizedMessage()));
    }

    return null;
  }

  private String getSettingsUrl(String pubId)
  {
    String server = _ctx.getSettings().getString("settings_loader.settings_url", "https://m.settings-host.example/settings/v1/");
    // An empty stored value falls back to the default, just like a missing one.
    if (server.isEmpty()) {
      server = "https://m.settings-host.example/settings/v1/";
    }
    // appendPath adds the id as an encoded final segment. For example, a base ending in
    // "/settings/v1/" and the id "abc" give ".../settings/v1/abc".
    Uri u = Uri.parse(server).buildUpon().appendPath(pubId).build();
    return u.toString();
  }

  /**
   * Returns null instead of throwing when the key is absent.
   */
  private String jsonString(JSONObject json, String key)
  {
    try {
      return json.getString(key);
    } catch (Exception ignored) {}
    return null;
  }

  private Double jsonDouble(JSONObject json, String key)
  {
    try {
      return json.getDouble(key);
    } catch (Exception ignored) {}
    return null;
  }

  /**
   * Expects a root with a "settings" object holding "tracking_url" and a "features" object mapping
   * names to numbers. Each section has its own try block, so a missing or bad one doesn't stop the
   * other. The preference edits are applied together at the end.
   */
  protected void parseJSONSettings(JSONObject json)
  {
    SharedPreferences.Editor settingsEdit = _ctx.getSettings().edit();

    // parse settings from the root's "settings" object
    try
    {
      JSONObject settings = json.getJSONObject("settings");

      String trackingURL = jsonString(settings, "tracking_url");
      if (null != trackingURL) {
        SPXLog.d(TAG, String.format(Locale.ENGLISH, "SETTING: analytics.base_url=%s", trackingURL));
        settingsEdit.putString("analytics.base_url", trackingURL);
      }
    }
    catch (Exception e) {
      SPXLog.w(TAG, String.format(Locale.ENGLISH, "Error parsing Settings from host: %s",
                                  e.getLocalizedMessage()));
    }


    FeatureToggles featureToggles = new FeatureToggles( _ctx );

    // Parse out each feature from the "features" object
    try {
      JSONObject features = json.getJSONObject("features");

      // Each key of the features object is passed, with its numeric value as a float, to
      // setToggleOnWithProbability.
      for (int i = 0; i < features.names().length(); i++) {
        String featureName = features.names().getString(i);

        Double featureValue = jsonDouble(features, featureName);
        SPXLog.d(TAG, String.format(Locale.ENGLISH, "FEATURE: %s=%f", featureName, featureValue));

        featureToggles.setToggleOnWithProbability(featureValue.floatValue(), featureName);
      }
    }
    catch (Exception e)
    {
      SPXLog.w(TAG, String.format(Locale.ENGLISH, "Error parsing Features from host: %s",
                                  e.getLocalizedMessage()));
    }

    // commit all the changes at once
    settingsEdit.apply();
  }
}
