/*
 * Holds action names and custom-dimension keys for tracking events, plus a NetworkRequest subclass
 * that encodes one event as a URL. Request takes its base URL from the "analytics.base_url"
 * setting, which SettingsLoader can overwrite. It appends fixed site fields, the action, the
 * advertising id, the time, the language, an optional location, app and device details, and caller
 * dimensions as query parameters. It disables caching and reads no response.
 */
package com.brarevio.internal.util;

import android.net.Uri;
import android.support.annotation.Nullable;

import com.brarevio.internal.AdvertisingInfo;
import com.brarevio.internal.core.NetworkRequest;
import com.brarevio.internal.core.SPXContext;
import com.brarevio.internal.util.info.AppInfo;
import com.brarevio.internal.util.info.DeviceInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Calendar;
import java.util.Map;
import java.util.Random;

public class Analytics
{
  public static final String ACTION_LAUNCH = "launch";
  public static final String ACTION_AD = "ad";
  public static final String ACTION_ERROR = "error";
  public static final String ACTION_SPOTMARKET = "spotmarket";

  // custom dimensions
  public static final String ERROR_MSG = "dimension9";
  public static final String ERROR_SRC = "dimension10";
  public static final String VPI = "dimension12";
  public static final String SPOTMARKET_ADS_COUNT = "dimension13";
  public static final String SPOTMARKET_REQUEST_TIME = "dimension14";

  private static final String TAG = Analytics.class.getSimpleName();

  public static void track(SPXContext ctx, String action, @Nullable Map<String, String> customDimensions) {
  }

  private static class Request extends NetworkRequest
  {
    /**
     * Field initializers run after super(ctx) has set _ctx, so these helpers receive the context.
     */
    private final AppInfo _appInfo = new AppInfo( _ctx );
    private final DeviceInfo _deviceInfo = new DeviceInfo( _ctx );
    private final String _actionName;
    private final Map<String, String> _customDimensions;

    public Request( SPXContext ctx, String actionName,
                    Map<String, String> customDimensions )
    {
      super(ctx);

      _actionName = actionName;
      _customDimensions = customDimensions;
    }

    @Override protected void onPrepare()
    {

    }

    @Override protected String onCreateURL()
    {
      // The built-in endpoint is used only when no value is stored.
      String trackingURL =
          _ctx.getSettings().getString( "analytics.base_url", "http://t.tracking-host.example/piwik.php" );

      AdvertisingInfo.Info adInfo = _ctx.getAdvertisingInfo();

      Uri.Builder b = Uri.parse( trackingURL ).buildUpon();
      Random r = new Random();
      Calendar cal = Calendar.getInstance();

      b.appendQueryParameter( "idsite", "1" );
      b.appendQueryParameter("rec", "1");
      b.appendQueryParameter("url", "http://vendor-site.example/android_sdk");
      b.appendQueryParameter("apiv", "1");
      b.appendQueryParameter("action_name", _actionName);
      b.appendQueryParameter("_id", adInfo.id);
      // A value from 0 to 99999, drawn fresh for each URL.
      b.appendQueryParameter( "rand", String.valueOf( r.nextInt(100000) ) );
      // Calendar.HOUR is the 12-hour field, so 3 PM and 3 AM are both sent as h=3.
      b.appendQueryParameter( "h", String.valueOf( cal.get(Calendar.HOUR) ) );
      b.appendQueryParameter( "m", String.valueOf( cal.get(Calendar.MINUTE) ) );
      b.appendQueryParameter( "s", String.valueOf( cal.get(Calendar.SECOND) ) );
      b.appendQueryParameter( "lang", _deviceInfo.getLanguageCode() );
      double lat = _deviceInfo.getLatitude();
      double lon = _deviceInfo.getLongitude();
      // Exactly 0,0 counts as no location and omits both parameters. Any other pair sends both,
      // even when one coordinate is zero.
      if (lat != 0 || lon != 0) {
        b.appendQueryParameter( "lat", String.valueOf( lat ) );
        b.appendQueryParameter( "long", String.valueOf( lon ) );
      }

      b.appendQueryParameter("dimension1", _deviceInfo.getDeviceOsVersion());
      b.appendQueryParameter("dimension2", "3.1.1");
      b.appendQueryParameter("dimension4",
          _deviceInfo.getDeviceMake() + " " + _deviceInfo.getDeviceModel());
      b.appendQueryParameter("dimension5", _appInfo.getAppName());
      b.appendQueryParameter("dimension6", _appInfo.getPkgName());
      b.appendQueryParameter("dimension7", _appInfo.getAppVersionName());
      b.appendQueryParameter("dimension8", _deviceInfo.getDeviceOs());
      b.appendQueryParameter("dimension11",
          String.valueOf( _deviceInfo.getConnectionType() ));

      // insert custom dimensions if they exist, i.e. custom key/value pairs
      if( _customDimensions != null )
      {
        for( Map.Entry<String, String> entry : _customDimensions.entrySet() )
        {
          // Null or empty values are skipped, so {dimension9: "timeout", dimension12: ""} adds
          // only dimension9=timeout after the built-in parameters.
          if( entry.getValue() != null && !entry.getValue().toString().isEmpty() )
          {
            b.appendQueryParameter( entry.getKey().toString(), entry.getValue().toString() );
          }
        }
      }

      return b.toString();
    }

    @Override protected void onRequest(HttpURLConnection http) throws IOException
    {
      // With caching off, each tracking request goes to the network.
      http.setUseCaches( false );
    }

    /**
     * The response is never read, so call() returns null after a successful connect.
     */
    @Override protected Object onResponse(HttpURLConnection http) throws IOException
    {
      return null;
    }
  }
}
