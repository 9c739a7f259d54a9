/*
 * Decides whether the device's current position lies in an allowed region and reports the answer
 * asynchronously. validateCurrentLocation first asks the settings client whether the high-accuracy
 * request can be met, then requests periodic updates. The first non-empty fix stops those updates,
 * is reverse geocoded to one address, and that address's country code and state are matched
 * against the Geofencing entries. Outcomes, settings failures and loss of location availability
 * all go to the GeofencingValidatorCallback given to the constructor, together with the activity
 * that backs the clients, the geocoder and the listeners.
 */
package co.cytero.core.api.util;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Looper;
import android.util.Log;

import co.cytero.core.api.model.Geofencing;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SettingsClient;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GeofencingValidator {

    /**
     * Used for both the normal and the fastest interval, so fixes are never delivered more often
     * than every 10 seconds.
     */
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;
    /**
     * Filled once by the static block and only read afterwards; lookups are exact HashMap gets, so
     * keys must match the geocoder's admin-area text in spelling and case.
     */
    private static final Map<String, String> US_STATES_ANSI_MAPPING = new HashMap<>();

    static {
        US_STATES_ANSI_MAPPING.put("Alabama", "AL");
        US_STATES_ANSI_MAPPING.put("Alaska", "AK");
        US_STATES_ANSI_MAPPING.put("Arizona", "AZ");
        US_STATES_ANSI_MAPPING.put("Arkansas", "AR");
        US_STATES_ANSI_MAPPING.put("California", "CA");
        US_STATES_ANSI_MAPPING.put("Colorado", "CO");
        US_STATES_ANSI_MAPPING.put("Connecticut", "CT");
        US_STATES_ANSI_MAPPING.put("Delaware", "DE");
        US_STATES_ANSI_MAPPING.put("District of Columbia", "DC");
        US_STATES_ANSI_MAPPING.put("Florida", "FL");
        US_STATES_ANSI_MAPPING.put("Georgia", "GA");
        US_STATES_ANSI_MAPPING.put("Hawaii", "HI");
        US_STATES_ANSI_MAPPING.put("Idaho", "ID");
        US_STATES_ANSI_MAPPING.put("Illinois", "IL");
        US_STATES_ANSI_MAPPING.put("Indiana", "IN");
        US_STATES_ANSI_MAPPING.put("Iowa", "IA");
        US_STATES_ANSI_MAPPING.put("Kansas", "KS");
        US_STATES_ANSI_MAPPING.put("Kentucky", "KY");
        US_STATES_ANSI_MAPPING.put("Louisiana", "LA");
        US_STATES_ANSI_MAPPING.put("Maine", "ME");
        US_STATES_ANSI_MAPPING.put("Maryland", "MD");
        US_STATES_ANSI_MAPPING.put("Massachusetts", "MA");
        US_STATES_ANSI_MAPPING.put("Michigan", "MI");
        US_STATES_ANSI_MAPPING.put("Minnesota", "MN");
        US_STATES_ANSI_MAPPING.put("Mississippi", "MS");
        US_STATES_ANSI_MAPPING.put("Missouri", "MO");
        US_STATES_ANSI_MAPPING.put("Montana", "MT");
        US_STATES_ANSI_MAPPING.put("Nebraska", "NE");
        US_STATES_ANSI_MAPPING.put("Nevada", "NV");
        US_STATES_ANSI_MAPPING.put("New Hampshire", "NH");
        US_STATES_ANSI_MAPPING.put("New Jersey", "NJ");
        US_STATES_ANSI_MAPPING.put("New Mexico", "NM");
        US_STATES_ANSI_MAPPING.put("New York", "NY");
        US_STATES_ANSI_MAPPING.put("North Carolina", "NC");
        US_STATES_ANSI_MAPPING.put("North Dakota", "ND");
        US_STATES_ANSI_MAPPING.put("Ohio", "OH");
        US_STATES_ANSI_MAPPING.put("Oklahoma", "OK");
        US_STATES_ANSI_MAPPING.put("Oregon", "OR");
        US_STATES_ANSI_MAPPING.put("Pennsylvania", "PA");
        US_STATES_ANSI_MAPPING.put("Rhode Island", "RI");
        US_STATES_ANSI_MAPPING.put("South Carolina", "SC");
        US_STATES_ANSI_MAPPING.put("South Dakota", "SD");
        US_STATES_ANSI_MAPPING.put("Tennessee", "TN");
        US_STATES_ANSI_MAPPING.put("Texas", "TX");
        US_STATES_ANSI_MAPPING.put("Utah", "UT");
        US_STATES_ANSI_MAPPING.put("Vermont", "VT");
        US_STATES_ANSI_MAPPING.put("Virginia", "VA");
        US_STATES_ANSI_MAPPING.put("Washington", "WA");
        US_STATES_ANSI_MAPPING.put("West Virginia", "WV");
        US_STATES_ANSI_MAPPING.put("Wisconsin", "WI");
        US_STATES_ANSI_MAPPING.put("Wyoming", "WY");
        US_STATES_ANSI_MAPPING.put("American Samoa", "AS");
        US_STATES_ANSI_MAPPING.put("Guam", "GU");
        US_STATES_ANSI_MAPPING.put("Northern Mariana Islands", "MP");
        US_STATES_ANSI_MAPPING.put("Puerto Rico", "PR");
        US_STATES_ANSI_MAPPING.put("U.S. Minor Outlying Islands", "UM");
        US_STATES_ANSI_MAPPING.put("U.S. Virgin Islands", "VI");
    }

    private final Activity mActivity;
    /**
     * Only the first entry whose country equals the address country code is used, so later entries
     * for the same country are ignored.
     */
    private final Collection<Geofencing> mGeofencing;
    private final GeofencingValidatorCallback mCallback;

    private final FusedLocationProviderClient mFusedLocationClient;
    private final SettingsClient mSettingsClient;
    /**
     * The same request object is wrapped into the settings request and passed to
     * requestLocationUpdates, so both use one accuracy and interval.
     */
    private final LocationRequest mLocationRequest;
    private final LocationSettingsRequest mLocationSettingsRequest;
    /**
     * The same instance is passed to requestLocationUpdates and to both removeLocationUpdates
     * calls, because removal only matches the registered callback object.
     */
    private final LocationCallback mLocationCallback;

    /**
     * onEnableGPSRequest can fire repeatedly, and before or instead of onValidationCompleted,
     * because it is sent on each unavailable-availability report.
     */
    public interface GeofencingValidatorCallback {

        void onValidationCompleted(boolean isLocationValid);

        void onFailure(Exception e);

        void onEnableGPSRequest();

    }

    /**
     * Only builds the clients and requests; no location work starts until validateCurrentLocation
     * is called.
     */
    public GeofencingValidator(Activity activity, Collection<Geofencing> geofencing, GeofencingValidatorCallback callback) {
        mActivity = activity;
        mGeofencing = geofencing;
        mCallback = callback;

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(mActivity);
        mSettingsClient = LocationServices.getSettingsClient(mActivity);

        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // Lets checkLocationSettings test whether the device settings can satisfy this
        // high-accuracy request before any updates are asked for.
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        mLocationSettingsRequest = builder.build();

        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                List<Location> locations = locationResult.getLocations();
                // Only the first location of a batch is used; an empty batch gives null, and the
                // callback keeps waiting for the next update.
                Location location = locations.isEmpty() ? null : locations.get(0);
                if (location != null) {
                    // Updates are removed before the result is reported, so no further fixes are
                    // requested once an answer has been given for this validation.
                    mFusedLocationClient.removeLocationUpdates(mLocationCallback);
                    // The geocoder lookup inside isValidLocation runs within this callback, on the
                    // looper passed at registration.
                    mCallback.onValidationCompleted(isValidLocation(location));
                }
            }

            @Override
            public void onLocationAvailability(LocationAvailability locationAvailability) {
                // The update request stays registered after this call, so a fix that arrives once
                // the user turns location back on still completes the validation.
                if (!locationAvailability.isLocationAvailable()) {
                    mCallback.onEnableGPSRequest();
                }
            }
        };

    }

    /**
     * Passing mActivity scopes both listeners to the activity, so they are dropped if it stops
     * before the settings check returns; on failure no updates are requested.
     */
    public void validateCurrentLocation() {
        mSettingsClient.checkLocationSettings(mLocationSettingsRequest)
                .addOnSuccessListener(mActivity, response -> {
                    try {
                        // Looper.myLooper() is the looper of the thread running this success
                        // listener, so location results come back on that same thread.
                        mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
                    } catch (SecurityException se) {
                        // A missing location permission is reported as an invalid location, not
                        // through onFailure.
                        mCallback.onValidationCompleted(false);
                    }
                })
                .addOnFailureListener(mActivity, mCallback::onFailure);
    }

    /**
     * Stops the updates that validateCurrentLocation started, for an activity that goes away
     * before a fix arrives.
     */
    public void stopLocationUpdates() {
        mFusedLocationClient.removeLocationUpdates(mLocationCallback);
    }

    private boolean isValidLocation(Location location) {
        // The locale sets the language of the returned address text, while the US mapping keys are
        // English state names.
        Geocoder geocoder = new Geocoder(mActivity, Locale.getDefault());
        try {
            // Asks for at most one address; a null or empty list, or an IOException such as an
            // unreachable network, makes the location invalid.
            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && addresses.size() > 0) {
                return isValidAddress(addresses.get(0));
            }
        } catch (IOException e) {
            // Logged at debug level only; the caller just receives false.
            Log.d(GeofencingValidator.class.getCanonicalName(), "Cannot get address from location", e);
        }
        return false;
    }

    /**
     * Example: for entries {country "US", states ["CA","NV"]} and an address with code "US" and
     * admin area "California", the US entry is chosen, "California" maps to "CA", and the result
     * is true. "Oregon" maps to "OR" and gives false, an entry with null or empty states accepts
     * the whole country, and a country with no entry gives false.
     */
    private boolean isValidAddress(Address address) {
        Geofencing currentLocationConstraint = null;
        for (Geofencing geofencing : mGeofencing) {
            // Comparison is exact and case-sensitive against the address country code; entries
            // with a null country never match.
            if (geofencing.getCountry() != null && geofencing.getCountry().equals(address.getCountryCode())) {
                currentLocationConstraint = geofencing;
                break;
            }
        }
        if (currentLocationConstraint != null) {
            if (currentLocationConstraint.getStates() != null && !currentLocationConstraint.getStates().isEmpty()) {
                Collection<String> allowedStates = currentLocationConstraint.getStates();
                String adminArea = address.getAdminArea();
                // A null admin area cannot be checked against a non-empty state list, so it falls
                // through to false.
                if (adminArea != null) {
                    adminArea = getAdminAreaCode(address.getCountryCode(), adminArea);
                }
                if (adminArea != null) {
                    return allowedStates.contains(adminArea);
                }
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Outside the US, or for a US name missing from the map, the admin area is returned unchanged,
     * so state lists must then hold the geocoder's own text.
     */
    private static String getAdminAreaCode(String country, String adminArea) {
        // the API returns full State names instead of ANSI code :-(
        // so we need to check if there's an appropriate mapping for US States
        if ("US".equals(country)) {
            if (US_STATES_ANSI_MAPPING.containsKey(adminArea)) {
                return US_STATES_ANSI_MAPPING.get(adminArea);
            } else {
                return adminArea;
            }
        } else {
            return adminArea;
        }
    }

}
