/*
 * Reads the device's last known location from the network provider and then from the GPS provider,
 * as long as coarse or fine location permission is granted. Results are kept in fields that
 * persist across calls: lastLocation holds the most recent provider answer, and latitude and
 * longitude hold the last non-null fix. Each coordinate getter triggers a fresh fetch before
 * reading those fields.
 */
package tv.belsario.metrics;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;

import tv.belsario.utils.Logger;

public class GeoProvider {

    public static final String TAG = "GeoProvider";

    private Context context;
    private LocationManager locationManager;
    private Location lastLocation;
    private double latitude;
    private double longitude;

    public GeoProvider(Context ctx) {
        context = ctx;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Network is queried first and GPS second, so when both are enabled the GPS answer replaces
     * the network one, even when that answer is null, while latitude and longitude keep the
     * network values. Example: the network gives 10/20 and GPS is enabled with no fix; this method
     * returns null, but getLatitude yields 10. Any exception, such as a SecurityException, is
     * logged and the previously stored lastLocation is returned.
     */
    public Location fetchLocation() {
        try {
            if (hasLocationPermission()) {
                if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    Logger.d(TAG, "Cellular network location provider enabled");
                    lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (lastLocation != null) {
                        latitude = lastLocation.getLatitude();
                        longitude = lastLocation.getLongitude();
                        Logger.i(TAG, String.format("Network Location: Lat = %s Long = %s", String.valueOf(latitude), String.valueOf(longitude)));
                    }
                } else {
                    Logger.w(TAG, "Cellular network location provider not available");
                }


                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    Logger.d(TAG, "GPS provider enabled");
                    lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (lastLocation != null) {
                        latitude = lastLocation.getLatitude();
                        longitude = lastLocation.getLongitude();
                        Logger.i(TAG, String.format("GPS Location: Lat = %s Long = %s", String.valueOf(latitude), String.valueOf(longitude)));
                    }
                } else {
                    Logger.w(TAG, "GPS provider not available");
                }
            } else {
                Logger.w(TAG, "Permission is not granted to acquire geolocation");
            }
        } catch (Exception e) {
            Logger.w(TAG, e.getLocalizedMessage());
        }
        return lastLocation;
    }

    /**
     * Either permission is enough, and both are checked against the context given to the
     * constructor.
     */
    public boolean hasLocationPermission() {
        boolean hasCoarsePermissions = ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        boolean hasFinePermissions = ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;


        return hasCoarsePermissions || hasFinePermissions;
    }

    /**
     * Returns 0.0 until some fetch has produced a fix. Calling both getters performs two separate
     * fetches.
     */
    public double getLatitude() {
        fetchLocation();
        return latitude;
    }

    public double getLongitude() {
        fetchLocation();
        return longitude;
    }
}
