/*
 * Runs the app start from SplashActivity and checks where it leads. A new user goes to welcome, a
 * stored login to the main screen, and a refused stored password back to welcome. The region gate
 * either passes, refuses, or shows a dialog when location is off. Three shadows replace play
 * services' settings check, the fused location provider and the geocoder, so the gate's location
 * path runs without play services. sAddress is the state they all share: geofencedStart sets it,
 * and tests change it between starts. launch builds a fresh SplashActivity each time and keeps it
 * in mSplash for later checks.
 */
package co.cytero.videoapp;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import co.cytero.videoapp.data.Session;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.backend.BackendRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** App start, from SplashActivity against the backend stand-in, and its geofencing gate. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SplashActivityTest.ShadowSettings.class, SplashActivityTest.ShadowFusedLocation.class, SplashActivityTest.ShadowRegionGeocoder.class})
public class SplashActivityTest {
    @Rule public BackendRule backend = new BackendRule();

    /** Where the device is, as the geocoder names it (the gate's shadows below answer with it). */
    private static Address sAddress;

    private SplashActivity mSplash;

    // Returns the first activity the splash starts, or null if a dialog shows first. It polls up
    // to 3000 times, 20 ms apart, because login and the gate answer off the main thread, and it
    // throws if neither happens within about a minute.
    private Intent launch() throws InterruptedException {
        SplashActivity splash = mSplash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int i = 0; i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(splash).getNextStartedActivity();
            if (next != null) return next;
            // The dialog check comes after the started-activity check, so a start that both opens
            // an activity and shows a dialog returns the activity.
            if (ShadowAlertDialog.getLatestDialog() != null) return null;
            Thread.sleep(20);
        }
        throw new AssertionError("SplashActivity opened nothing");
    }

    /** A stored user, a consumer that allows California only, location permission granted. */
    private void geofencedStart(String adminArea) {
        Session.getInstance().saveNewEmail("demo@example.com");
        Session.getInstance().saveNewPassword("demo1234");
        backend.server().addGeofencing("US", "CA");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Only the country code and the admin area are filled in, and these are all the gate is
        // given to decide on.
        sAddress = new Address(Locale.US);
        sAddress.setCountryCode("US");
        sAddress.setAdminArea(adminArea);
    }

    @Test
    public void aNewUserIsCheckedAndWelcomed() throws Exception {
        Intent next = launch();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        // A new user ends at welcome, and no session has been created on the server.
        assertEquals(0, backend.server().state().getAsJsonObject("sessions").size());
    }

    @Test
    public void storedCredentialsLogInAndOpenTheMainScreen() throws Exception {
        backend.server().addUser("ann@example.com", "secret1");
        Session.getInstance().saveNewEmail("ann@example.com");
        Session.getInstance().saveNewPassword("secret1");
        Intent next = launch();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // A successful stored login leaves user info in Session before the main screen opens.
        assertNotNull(Session.getInstance().getUserInfo());
    }

    @Test
    public void aRefusedStoredLoginFallsBackToCheckUser() throws Exception {
        backend.server().addUser("bob@example.com", "secret1");
        Session.getInstance().saveNewEmail("bob@example.com");
        Session.getInstance().saveNewPassword("wrong");
        assertEquals(WelcomeActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void theRegionGatePassesAnAllowedStateAndRefusesAnother() throws Exception {
        geofencedStart("California");
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());

        // This is the same object the geocoder shadow returns, so changing its admin area changes
        // what the second start's gate sees.
        sAddress.setAdminArea("Texas");
        assertEquals(DisableInRegionActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void locationTurnedOffAsksForTheSettingsOrRefuses() throws Exception {
        geofencedStart("California");
        // Turning location off makes ShadowFusedLocation report no availability. The start then
        // ends on the location-service dialog instead of starting an activity, so launch returns
        // null.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).setLocationEnabled(false);
        assertNull(launch());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.location_service_disable),
                shadowOf(dialog).getTitle().toString());
        // Refusing the dialog and running the looper makes the same splash, kept in mSplash, open
        // DisableInRegionActivity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DisableInRegionActivity.class.getName(),
                shadowOf(mSplash).getNextStartedActivity().getComponent().getClassName());
    }

    /** Test hook: play services' location settings check answers at once that the settings are fine. */
    @Implements(SettingsClient.class)
    public static class ShadowSettings {
        @Implementation
        protected Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
            // Tasks.forResult gives an already-complete task, so the caller's listeners see
            // success without any background work.
            return Tasks.forResult(new LocationSettingsResponse());
        }
    }

    /** Test hook: the fused provider hands on the device's location, or that none is available when location is off. */
    @Implements(FusedLocationProviderClient.class)
    public static class ShadowFusedLocation {
        @Implementation
        protected Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) throws Exception {
            // Reads the same LocationManager switch that the location-off test changes, so that
            // one setting picks which path the gate takes.
            if (RuntimeEnvironment.getApplication().getSystemService(LocationManager.class).isLocationEnabled()) {
                Location location = new Location(LocationManager.GPS_PROVIDER);
                // Posts to the looper the caller passed, so the callback runs on that looper after
                // this method returns, not inside the request.
                new Handler(looper).post(() -> callback.onLocationResult(LocationResult.create(Collections.singletonList(location))));
            } else {
                // status 1000 and up: no location (the class has no public way to make one)
                Constructor<?> none = LocationAvailability.class.getDeclaredConstructors()[0];
                none.setAccessible(true);
                LocationAvailability unavailable = (LocationAvailability) none.newInstance(1000, 1000, 1000, 0L, null);
                new Handler(looper).post(() -> callback.onLocationAvailability(unavailable));
            }
            return Tasks.forResult(null);
        }

        @Implementation
        protected Task<Void> removeLocationUpdates(LocationCallback callback) {
            return Tasks.forResult(null);
        }
    }

    /** Test hook: the geocoder names the device's place. */
    @Implements(Geocoder.class)
    public static class ShadowRegionGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Ignores the coordinates and the count and always answers with sAddress, so the fixed
            // GPS location above maps to whatever place the test set.
            return Collections.singletonList(sAddress);
        }
    }
}
