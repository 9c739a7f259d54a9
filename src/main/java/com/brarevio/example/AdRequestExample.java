package com.brarevio.example;

import android.content.Context;

import com.brarevio.internal.DefaultSPXContext;
import com.brarevio.internal.ads.CountedAdLoader;
import com.brarevio.internal.core.SPXContext;
import com.brarevio.v3.SpotXAdGroup;

import org.json.JSONObject;

/**
 * Start of the VAST ads library: asks the ad server (setting
 * "spot_market_request.vast_search_url") for one ad of a channel.
 */
public class AdRequestExample
{
    public static SpotXAdGroup requestAd(Context context, String vastSearchUrl, String channelId)
    {
        // Needs a thread with a Looper (see DefaultSPXContext), and call() runs the network
        // request here, so use a background thread with a Looper, not the main thread.
        SPXContext ctx = new DefaultSPXContext(context);
        // apply() writes to disk later, but the in-memory value is visible at once.
        ctx.getSettings().edit()
            .putString("spot_market_request.vast_search_url", vastSearchUrl)
            .apply();

        // one ad, one retry; call() runs the request and the VAST parse on the calling thread
        return new CountedAdLoader(ctx, channelId, new JSONObject(), 1, 1).call();
    }
}
