/*
 * Builds and runs one VAST ad search. onCreateURL starts from the search URL in settings and
 * appends the channel id as a path segment. It then has addInfoParams write app, device and
 * advertising fields into the caller's params object, and turns every key of that object into a
 * query parameter. onRequest turns off caching, and onResponse returns the body stream only for an
 * HTTP 200 reply with an XML content type, or null otherwise. Because addInfoParams writes into
 * the same JSONObject the caller passed, reusing that object for later requests overwrites these
 * keys with fresh values.
 */
package com.brarevio.internal.ads;

import android.net.Uri;

import com.brarevio.internal.AdvertisingInfo;
import com.brarevio.internal.core.NetworkRequest;
import com.brarevio.internal.core.SPXContext;
import com.brarevio.internal.util.Encrypt;
import com.brarevio.internal.util.SPXLog;
import com.brarevio.internal.util.info.AppInfo;
import com.brarevio.internal.util.info.DeviceInfo;
import com.brarevio.v3.SpotXAd;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network request for a VAST ad search
 *
 */
public class SpotMarketRequest extends NetworkRequest<InputStream>
{
    /**
     * TAG for debugging
     */
    private static final String TAG = SpotMarketRequest.class.getSimpleName();

    /**
     * Shared Communication Channel
     */
    private final SpotXAd.Friend friend;

    /**
     * Channel ID to search for
     */
    private final String _channelID;

    /**
     * Params for network request
     */
    private final JSONObject _params;

    /**
     * Constructor
     *
     * @param channelID
     * @param params
     */
    public SpotMarketRequest(SPXContext ctx, String channelID, JSONObject params)
    {
        super(ctx);

        friend = SpotXAd.friend(this);
        _channelID = channelID;
        _params = params;
    }

    /**
     * Handle any url formatting or parameter building for the request
     *
     * @return
     */
    @Override
    protected String onCreateURL()
    {
        Uri.Builder builder = Uri.parse(_ctx
            .getSettings()
            .getString(
                "spot_market_request.vast_search_url",
                "http://search.adserver.example/vast/2.0/"))
            .buildUpon()
            .appendPath(_channelID);

        // This must run before the key loop so that the added fields become query parameters; it
        // changes _params in place.
        addInfoParams();

        for(Iterator<String> iter = _params.keys(); iter.hasNext(); )
        {
            String key = iter.next();
            // optJSONArray returns null for any value that is not an array, which sends that key
            // to the plain branch below.
            JSONArray array = _params.optJSONArray(key);

            if (array != null)
            {
                for (int i = 0; i < array.length(); i++)
                {
                    // Each array element becomes a repeated bracketed parameter, e.g.
                    // {"cat":["a","b"]} yields cat[]=a&cat[]=b.
                    builder.appendQueryParameter(
                        key + "[]",
                        array.optString(i, ""));
                }
            }
            else
            {
                // optString turns numbers and booleans into their string form, e.g. a player_width
                // of 1080 is sent as "1080".
                builder.appendQueryParameter(
                    key,
                    _params.optString(key, ""));
            }
        }

        return builder.toString();
    }

    /**
     * Set any default request properties
     *
     * @param connection
     */
    @Override
    protected void onRequest(HttpURLConnection connection) throws IOException
    {
        // With caching off, every ad search goes to the server instead of reusing an earlier
        // reply.
        connection.setUseCaches(false);
    }

    /**
     * Handle the network response from the server
     *
     * @param connection
     * @return
     */
    @Override
    protected InputStream onResponse(HttpURLConnection connection) throws IOException
    {
        // Any status other than 200, including other 2xx codes, gives the caller a null stream.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
        {
            SPXLog.d(TAG, "Invalid response code: " + connection.getResponseCode());
            return null;
        }

        // The part after the semicolon is dropped and the case is folded with Locale.US so that
        // the device locale cannot change the match, e.g. "Text/XML; charset=UTF-8" becomes
        // "text/xml"; a missing header becomes "" and falls to the default case.
        String contentType = connection.getContentType() == null ? "" :
            connection.getContentType().toLowerCase(Locale.US).split(";", 2)[0];

        switch (contentType)
        {
            case "application/xml":
            case "text/xml":
                return connection.getInputStream();
            default:
                SPXLog.d(TAG, "Unsupported Content-Type: " + contentType);
                return null;
        }
    }

    /**
     * Add template params to the request
     */
    private void addInfoParams()
    {
        AppInfo appInfo = new AppInfo(_ctx);
        DeviceInfo deviceInfo = new DeviceInfo(_ctx);
        // These values come from the shared context; the id is either the advertising id or, when
        // that lookup failed, the GUID that AdvertisingInfo stored in settings.
        AdvertisingInfo.Info adInfo = _ctx.getAdvertisingInfo();

        // We use the wrong order with the 'if' params, but _params is a map
        // and ordering doesn't matter anyway

        try
        {
            _params.put("app[ext][spotxsdk][ver]", "3.1.1");
            _params.put("app[ext][spotxsdk][name]", "spotx-sdk-android");
            _params.put("app[name]", appInfo.getAppName());
            _params.put("app[version]", appInfo.getAppVersionName());
            _params.put("app[bundle]", appInfo.getPkgName());
            // The uid is a hash of the advertising id joined directly to the app uid.
            _params.put("app[uid]", Encrypt.sha1(adInfo.id + appInfo.getUid()));
            _params.put("device[connectiontype]", Integer.toString(deviceInfo.getConnectionType()));
            _params.put("device[osv]", deviceInfo.getDeviceOsVersion());
            _params.put("device[make]", deviceInfo.getDeviceMake());
            _params.put("device[model]", deviceInfo.getDeviceModel());
            _params.put("device[geo][country]", deviceInfo.getCountryCode());
            _params.put("device[ifa]", adInfo.id);
            _params.put("device[lang]", deviceInfo.getLanguageCode());
            _params.put("device[ua]", System.getProperty("http.agent"));

            String carrier = deviceInfo.getCarrierId();
            // When the carrier is unknown, the key is left out rather than sent empty.
            if (carrier != null)
            {
                _params.put("device[carrier]", carrier);
            }

            double lat = deviceInfo.getLatitude(),
                lon = deviceInfo.getLongitude();

            // Exactly (0, 0) counts as no location, while a fix with one nonzero coordinate still
            // sends both values.
            if (lat != 0 || lon != 0)
            {
                _params.put("device[geo][lat]", lat);
                _params.put("device[geo][lon]", lon);
                _params.put("device[geo][type]", "1");
            }

            // Width and height set by the caller take precedence; the device screen size is used
            // only when they are absent.
            if (!_params.has("player_width"))
            {
                _params.put("player_width", deviceInfo.getDeviceWidth());
            }

            if (!_params.has("player_height"))
            {
                _params.put("player_height", deviceInfo.getDeviceHeight());
            }

            _params.put("device[lmt]", adInfo.isLimitAdTrackingEnabled ? "1" : "0");
        }
        catch (JSONException e)
        {
            // A JSONException stops filling at the key that failed; entries put before it remain,
            // and the URL is still built.
            SPXLog.w(TAG, e.getMessage());
        }
    }

    /**
     * No actions
     */
    @Override
    protected void onPrepare() {}

}
