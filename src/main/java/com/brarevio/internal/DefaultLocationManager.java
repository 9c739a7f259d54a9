package com.brarevio.internal;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.brarevio.internal.core.LocationManager;
import com.brarevio.internal.core.SPXContext;
import com.brarevio.internal.util.SPXLog;

/**
 * Handles retrieval of location.
 *
 */
public class DefaultLocationManager implements LocationManager, LocationListener
{
    /**
     * Tag for Logging
     */
    private final String TAG = DefaultLocationManager.class.getSimpleName();

    /**
     * Used for fetching location data
     */
    private SPXContext _ctx;

    /**
     * Location object
     */
    private Location _location;

    /**
     * Creates a DefaultLocationManager object responsible for retrieving location data.
     *
     * @param ctx
     */
    public DefaultLocationManager(SPXContext ctx)
    {
        _ctx = ctx;

        // Defaults are 35000 ms and 100 m between updates, unless settings override them.
        Long minUpdateTime = _ctx.getSettings().getLong("dlm.min_update_time", 35000);
        float minUpdateDist = _ctx.getSettings().getFloat("dlm.min_update_distance",  100);
        _location = null;

        String providerName = null;
        // Coarse permission is checked first and selects the network provider. Fine permission
        // alone falls back to the passive provider, which only receives fixes requested by other
        // apps.
        if (checkPermissions(Manifest.permission.ACCESS_COARSE_LOCATION))
        {
            providerName = android.location.LocationManager.NETWORK_PROVIDER;
        }
        else if (checkPermissions(Manifest.permission.ACCESS_FINE_LOCATION))
        {
            providerName = android.location.LocationManager.PASSIVE_PROVIDER;
        }

        // With neither permission granted, no listener is registered and getCurrentLocation stays
        // null.
        if (providerName != null)
        {
            android.location.LocationManager locMgr = (android.location.LocationManager) _ctx
                .getAppContext()
                .getSystemService(Context.LOCATION_SERVICE);

            if (locMgr != null)
            {
                try
                {
                    // This may be null, or stale, until the first onLocationChanged callback
                    // arrives.
                    _location = locMgr.getLastKnownLocation(providerName);
                    // The request is registered with this object as the listener and is never
                    // removed here, so updates keep arriving for this object's lifetime.
                    locMgr.requestLocationUpdates(providerName, minUpdateTime, minUpdateDist, this);
                }
                catch (Exception e)
                {
                    SPXLog.w(TAG, "Location not enabled.");
                    // We get this if location services are not enabled or location provider doesn't exist on a
                    // device.
                }
            }
        }
        else
        {
            SPXLog.w(TAG, "Location permission not granted.");
        }
    }

    /**
     * Get current location.
     *
     * @return {@link android.location.Location} or null if none is known
     */
    @Nullable
    @Override
    public Location getCurrentLocation()
    {
        return _location;
    }

    /**
     * Check if a permission has been granted.
     *
     * @param permission
     * @return
     */
    private boolean checkPermissions(String permission)
    {
        return (_ctx
            .getAppContext()
            .checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
    }

    // Implement interfaces to later update location.
    public void onLocationChanged(Location location)
    {
        // Called on the thread whose looper requestLocationUpdates used. The field is written
        // without synchronization.
        _location = location;
    };

    public void onProviderDisabled (String provider) {};
    public void onProviderEnabled (String provider) {};
    public void onStatusChanged (String provider, int status, Bundle extras) {};
}
