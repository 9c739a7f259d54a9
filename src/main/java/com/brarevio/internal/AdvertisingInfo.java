package com.brarevio.internal;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.brarevio.internal.core.SPXContext;
import com.brarevio.internal.util.SPXLog;

import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Fetches and stores advertising data for later use
 *
 */
public final class AdvertisingInfo
{

    /**
     * Key value for local storage fo generated GUID
     */
    private static final String GUID_KEY = "advertising_info.guid";

    /**
     * Debugging
     */
    private static final String  TAG = AdvertisingInfo.class.getSimpleName();

    /**
     * Has load() been called already
     */
    private boolean _hasLoaded = false;

    /**
     * Context
     */
    private SPXContext _ctx;

    /**
     * Current values
     */
    private Info _currentValues;

    /**
     * Background task resolving the advertising id, falling back to a stored GUID
     */
    private FutureTask<AdvertisingInfo.Info> _future = new FutureTask<AdvertisingInfo.Info>(
        new Callable<Info>()
        {
            // Runs once on a background pool thread after load(). Any failure to reach the
            // advertising id service falls back to the locally stored GUID, so the result is never
            // null.
            @Override
            @NonNull
            public Info call() throws Exception
            {
                try
                {
                    AdvertisingIdClient.Info info =
                        AdvertisingIdClient.getAdvertisingIdInfo(_ctx.getAppContext());

                    return new Info(
                        info.getId(),
                        info.isLimitAdTrackingEnabled()
                    );
                }
                catch (Exception e)
                {
                    // No google play services present
                    SPXLog.i(TAG, "Google Play Services Not Found!");
                    // The limit-tracking flag is reported as false whenever the stored GUID stands
                    // in for the advertising id.
                    return new Info(fetchGUID(), false);
                }
            }
        }
    );

    /**
     * Ctor
     *
     * @param ctx
     */
    public AdvertisingInfo(SPXContext ctx)
    {
        _ctx = ctx;
    }

    /**
     * Load the advertising info
     */
    public void load()
    {
        _hasLoaded = true;
        // The same FutureTask is submitted on every call. A FutureTask runs its body at most once,
        // so repeat calls do not fetch the id again.
        _ctx.getBackgroundPool().submit(_future);
    }

    /**
     * Get the info, waiting if needed
     *
     * @return
     */
    public Info getInfo()
    {
        // Results are cached after the first success or fallback, so later calls never block.
        if (_currentValues == null)
        {
            try
            {
                // Blocks the caller until the background task finishes. If load() was never
                // called, this waits with no timeout.
                _currentValues = _future.get();
            }
            catch (InterruptedException e)
            {
                SPXLog.e(TAG, String.format("AdvertisingInfo.Info.getInfo() Interrupted: %s", e.getMessage()));
            }
            catch (ExecutionException e)
            {
                SPXLog.e(TAG, String.format("AdvertisingInfo.Info.getInfo() Execution Exception: %s", e.getMessage()));
            }
            catch (Exception e)
            {
                SPXLog.e(TAG, String.format("AdvertisingInfo.Info.getInfo() Exception: %s", e.getMessage()));
            }

            // An interrupted or failed fetch still yields an Info built from the stored GUID, so
            // callers never receive null.
            if (_currentValues == null)
            {
                _currentValues = new Info(fetchGUID(), false);
            }
        }

        return _currentValues;
    }

    /**
     * Get or Create GUID to be used if google advertising was not loaded
     *
     * @return
     */
    @NonNull
    private String fetchGUID()
    {
        // The GUID persists across launches, so the fallback id stays stable until app data is
        // cleared.
        String guid = _ctx.getSettings().getString(GUID_KEY, null);

        if (guid == null)
        {
            guid = UUID.randomUUID().toString();
            saveGUID(guid);
        }

        return guid;
    }

    /**
     * Save the given GUID to local settings
     *
     * @param guid
     */
    private void saveGUID(@NonNull String guid)
    {
        SharedPreferences.Editor editor = _ctx.getSettings().edit();

        editor.putString(GUID_KEY, guid);
        // apply() writes asynchronously. A second fetchGUID on another thread before the write
        // lands could therefore generate a different GUID.
        editor.apply();
    }

    /**
     * Holds Advertising Info
     */
    public class Info
    {
        /**
         * Advertising GUID
         */
        public String id;

        /**
         * Flag determining min tracking status
         */
        public boolean isLimitAdTrackingEnabled;

        /**
         * Ctor
         * @param id
         * @param isLimitAdTrackingEnabled
         */
        public Info(String id, boolean isLimitAdTrackingEnabled)
        {
            this.id = id;
            this.isLimitAdTrackingEnabled = isLimitAdTrackingEnabled;
        }
    }

}
