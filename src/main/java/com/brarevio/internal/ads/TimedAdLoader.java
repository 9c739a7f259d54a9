package com.brarevio.internal.ads;

import com.brarevio.internal.core.SPXContext;
import com.brarevio.internal.util.SPXLog;
import com.brarevio.v3.SpotXAd;
import com.brarevio.v3.SpotXAdGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

/**
 * Used to load ads until 'N" number of seconds have been loaded.
 *
 */
public class TimedAdLoader extends AdLoader
{
    /**
     * Debugging Tag
     */
    private final String TAG = CountedAdLoader.class.getSimpleName();

    /**
     * Total ad duration to fill, in seconds
     */
    private final double _duration;

    /**
     * Ctor
     *
     * @param ctx
     * @param channelId
     * @param params
     * @param seconds
     * @param retry
     */
    public TimedAdLoader(SPXContext ctx, String channelId, JSONObject params, double seconds, int retry)
    {
        super(ctx, channelId, params, retry);

        // Negative durations are clamped to 0, and then no request is ever made.
        _duration = Math.max(seconds, 0);
    }

    /**
     * Download as many adsList as possible with in duration
     */
    @Override
    protected SpotXAdGroup load()
    {
        List<SpotXAd> adsList = new ArrayList<>();
        double currDuration = 0;

        while(_retry >= 0 && !isTimedOut())
        {
            List<SpotXAd> response = null;

            try
            {
                // Copying the params per attempt keeps VMaxd from leaking into _params.
                // SpotMarketRequest still adds its info params to this copy only.
                JSONObject params = new JSONObject(_params.toString());
                // The remaining duration is truncated to whole seconds. For example, 30 − 26.5 =
                // 3.5 gives 3, which stops further requests.
                int remaining = (int)(_duration - currDuration);

                // only request when more than 3 seconds remain
                if (remaining > 3)
                {
                    params.put("VMaxd", String.valueOf(remaining));

                    response = waitForAd(
                        new SpotMarketRequest(_ctx, _channelId, params)
                    );

                }
            }
            catch (Exception e)
            {
                SPXLog.d(TAG, "Failed to load timed ads", e);
            }

            if (response == null)
            {
                _retry--;
            }
            else if (response.isEmpty())
            {
                // An empty but valid response means no more ads are available, so loading stops
                // without using up retries.
                break;
            }
            else
            {
                adsList.addAll(response);
                // The total is recomputed over the whole list, so it may exceed _duration. Ads are
                // not trimmed.
                currDuration = totalDuration(adsList);
            }
        }

        return new SpotXAdGroup(_ctx, adsList);
    }

    /**
     * Work out total duration of the adsList
     *
     * @param adsList
     * @return
     */
    private double totalDuration(Collection<SpotXAd> adsList)
    {
        double d = 0;

        for (SpotXAd ad: adsList)
        {
            d += ad.duration;
        }

        return d;
    }

}
