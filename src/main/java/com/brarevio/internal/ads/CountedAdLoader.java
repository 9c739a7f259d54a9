package com.brarevio.internal.ads;

import com.brarevio.internal.core.SPXContext;
import com.brarevio.internal.util.SPXLog;
import com.brarevio.v3.SpotXAd;
import com.brarevio.v3.SpotXAdGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Used to load a specific number of ads.
 *
 */
public class CountedAdLoader extends AdLoader
{
    /**
     * Debugging Tag
     */
    private final String TAG = CountedAdLoader.class.getSimpleName();

    /**
     * Number of ads to load
     */
    private final int _count;

    /**
     * Ctor
     *
     * @param channelId
     * @param params
     * @param count
     * @param retry
     */
    public CountedAdLoader(SPXContext ctx, String channelId, JSONObject params, int count, int retry)
    {
        super(ctx, channelId, params, retry);

        // A count of 0 or less returns an empty group without making any request.
        _count = Math.max(count, 0);
    }

    /**
     * Download specifc number of ads
     */
    @Override
    protected SpotXAdGroup load()
    {
        List<SpotXAd> spotXAds = new ArrayList<>();

        // Each empty or failed response uses up one retry. Successful responses do not, so the
        // loop ends on reaching the count, running out of retries or hitting the loader timeout.
        while (spotXAds.size() < _count && _retry >= 0
            && !isTimedOut())
        {
            SpotMarketRequest request = new SpotMarketRequest(_ctx, _channelId, _params);

            List<SpotXAd> response = null;
            try
            {
                response = waitForAd(request);
            }
            catch (Exception e)
            {
                SPXLog.d(TAG, "Failed to load counted ads", e);
            }

            // An empty list, for example from a response that failed validation, is treated the
            // same as an exception.
            if (response == null || response.isEmpty())
            {
                _retry--;
            }
            else
            {
                spotXAds.addAll(response);
            }
        }

        // cut off the end if there are more results than requested
        List<SpotXAd> spotXAdsList = spotXAds.size() > _count?
            spotXAds.subList(0, _count) : spotXAds;

        // subList is a view backed by spotXAds, not a copy.
        return new SpotXAdGroup(_ctx, spotXAdsList);
    }
}
