package com.brarevio.internal.ads;

import android.support.annotation.NonNull;

import com.brarevio.internal.core.SPXContext;
import com.brarevio.internal.util.SPXLog;
import com.brarevio.internal.vast.Ad;
import com.brarevio.internal.vast.Vast;
import com.brarevio.v3.SpotXAd;
import com.brarevio.v3.SpotXAdGroup;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Ad Loader parent
 *
 */
public abstract class AdLoader implements Callable<SpotXAdGroup>, Vast.Resolver
{
    /**
     * Debugging tag
     */
    private final String TAG = AdLoader.class.getSimpleName();

    /**
     * Access Friend Package from SpotXAd
     */
    protected final SpotXAd.Friend friend;

    /**
     * Channel ID being requested
     */
    protected String _channelId;

    /**
     * Context
     */
    protected SPXContext _ctx;

    /**
     * Request Params
     */
    protected JSONObject _params;

    /**
     * Number of times to retry loading an ad
     */
    protected int _retry;

    /**
     * Internal timeout for SpotMarketRequest Futures
     */
    private long _futureTimeout;

    /**
     * Internal timeout for self timer
     */
    private long _loaderTimeout;

    /**
     * Internal value showing when loader started
     */
    private long _loaderStarted;

    /**
     * Max VAST wrapper depth
     */
    private int _wrapperDepth;

    /**
     * Ctor
     *
     * @param ctx
     * @param channelId
     * @param params
     * @param retry
     */
    public AdLoader(SPXContext ctx, String channelId, JSONObject params, int retry)
    {
        friend = SpotXAd.friend(this);

        // Negative retry counts are clamped to 0, which still allows one attempt because loops run
        // while _retry is 0 or more.
        _retry = Math.max(retry, 0);
        _ctx = ctx;
        _channelId = channelId;
        _params = params;

        _futureTimeout = ctx.getSettings().getLong("ad_loader.future_timeout", 60000);
        // The loader timeout defaults to five per-request timeouts, for example 5 × 60000 = 300000
        // ms.
        _loaderTimeout = ctx.getSettings().getLong("ad_loader.loader_timeout", _futureTimeout * 5);
        _wrapperDepth = ctx.getSettings().getInt("ad_loader.wrapper_depth", 3);

        _loaderStarted = 0;
    }

    /**
     * Start the internal timer
     */
    protected void startTimer()
    {
        _loaderStarted = System.currentTimeMillis();
    }

    /**
     * Has the loader not been started or run past its timeout
     */
    protected boolean isTimedOut()
    {
        // An unset start time of 0 counts as timed out. load() must therefore run only after
        // startTimer(), which call() guarantees.
        return _loaderStarted <= 0 || System.currentTimeMillis() - _loaderStarted > _loaderTimeout;
    }

    /**
     * Done
     */
    protected void stopTimer()
    {
        SPXLog.d(getClass().getSimpleName(), "Total time taken: " + (System.currentTimeMillis() - _loaderStarted));
    }

    /**
     * Wait for ads from a SpotMarketRequest
     */
    @NonNull
    protected List<SpotXAd> waitForAd(SpotMarketRequest request) throws Exception
    {
        List<SpotXAd> adsList = new ArrayList<>();

        // The wait is bounded by _futureTimeout. A TimeoutException propagates to the caller and
        // counts as a failed attempt.
        InputStream content = _ctx.getNetworkManager()
            .execute(request)
            .get(_futureTimeout, TimeUnit.MILLISECONDS);

        // Parse The Response
        Vast vast = Vast.parse(content);

        // Resolve wrapper
        vast.resolve(this, _wrapperDepth);

        // Validate
        if(vast.validate())
        {
            adsList = wrap(adsList, vast.ads);
        }

        return adsList;
    }

    /**
     * Wrap the given list of Ad objects into a SpotXAd payload
     *
     * @param list
     * @param ads
     * @return
     */
    private List<SpotXAd> wrap(List<SpotXAd> list, Collection<Ad> ads)
    {
        for (Ad ad: ads)
        {
            list.add(friend.newSpotXAd(ad));
        }

        return list;
    }

    /**
     * Loader settings have been resolved into constructor.  Actually load the ads
     *
     * @return
     */
    abstract protected SpotXAdGroup load();


    /**
     * Dispatch a background call to load and combine N number of ads
     */
    @Override
    public SpotXAdGroup call()
    {
        startTimer();
        SpotXAdGroup spotXAdGroup = load();
        stopTimer();
        return spotXAdGroup;
    }

    /**
     * Resolve VAST wrappers
     *
     * @param wrapper
     * @return
     */
    @Override
    public String resolve(@NonNull String wrapper)
    {
        GeneralRequest request = new GeneralRequest(_ctx, wrapper);

        try
        {
            // Unlike waitForAd, this get() has no timeout, so a stalled wrapper fetch blocks until
            // the request ends.
            return _ctx.getNetworkManager()
                .execute(request)
                .get();
        }
        catch (Exception e)
        {
            SPXLog.d(TAG, "Unable to resolve VAST wraooer", e);
        }

        // Null signals to Vast that the wrapper could not be resolved.
        return null;
    }

}
