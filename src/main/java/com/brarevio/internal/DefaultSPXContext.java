package com.brarevio.internal;

import android.content.Context;
import android.content.SharedPreferences;

import com.brarevio.internal.core.LocationManager;
import com.brarevio.internal.core.NetworkManager;
import com.brarevio.internal.core.SPXContext;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The library's context: settings, advertising info, network and location managers
 * and a background pool, made from the app's context
 *
 */
public class DefaultSPXContext implements SPXContext
{
    /**
     * Name of the SharedPreferences file holding the library's settings
     */
    public static final String SETTINGS_NAME = "brarevio_settings";

    private final Context _appContext;
    private final SharedPreferences _settings;
    /**
     * A cached pool makes threads on demand and ends idle ones after 60 seconds; nothing here
     * shuts it down.
     */
    private final ExecutorService _backgroundPool = Executors.newCachedThreadPool();
    private final AdvertisingInfo _advertisingInfo;
    private final NetworkManager _networkManager;
    private final LocationManager _locationManager;

    /**
     * Must be called on a thread with a Looper (location updates are requested here)
     */
    public DefaultSPXContext(Context context)
    {
        // Keeps the application context, so the library holds no activity alive.
        _appContext = context.getApplicationContext();
        // MODE_PRIVATE: only this app can read the settings file.
        _settings = _appContext.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
        // The managers receive this before construction finishes. While they are built, later
        // fields are still null: advertising info for both, and the location manager for the
        // network manager.
        _networkManager = new DefaultNetworkManager(this);
        _locationManager = new DefaultLocationManager(this);
        _advertisingInfo = new AdvertisingInfo(this);
        // Loaded last, once both managers exist.
        _advertisingInfo.load();
    }

    @Override public String[] getSupportedInterfaces()
    {
        // No optional interfaces; an empty array, never null.
        return new String[0];
    }

    @Override public Context getAppContext()
    {
        return _appContext;
    }

    @Override public SharedPreferences getSettings()
    {
        return _settings;
    }

    @Override public AdvertisingInfo.Info getAdvertisingInfo()
    {
        return _advertisingInfo.getInfo();
    }

    @Override public NetworkManager getNetworkManager()
    {
        return _networkManager;
    }

    @Override public LocationManager getLocationManager()
    {
        return _locationManager;
    }

    @Override public ExecutorService getBackgroundPool()
    {
        return _backgroundPool;
    }
}
