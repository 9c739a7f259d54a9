/*
 * Checks that Environment turns Android connectivity broadcasts into NetworkInfo callbacks and
 * into its own static network state. Robolectric shadows supply the location permission, location
 * being on, and a Wi-Fi SSID and BSSID. The test then broadcasts a connect and a disconnect and
 * counts the callbacks in the changes list.
 */
package tv.belsario.config.environment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;

import tv.belsario.config.environment.net.INetworkManager;
import tv.belsario.config.environment.net.NetworkInfo;
import tv.belsario.utils.UtilsManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EnvironmentTest {

    /**
     * Each callback appends one entry. JUnit makes a new instance for every test, so the list
     * starts empty.
     */
    private final List<NetworkInfo> changes = new ArrayList<>();
    private final INetworkManager.NetworkChangeCallback callback = new INetworkManager.NetworkChangeCallback() {
        @Override
        public void onNetworkInfoChange(NetworkInfo networkInfo) {
            changes.add(networkInfo);
        }
    };

    /**
     * Sets the active network and the per-type entry before broadcasting, then idles the main
     * looper so the receiver runs before the caller asserts.
     */
    private void broadcast(Application app, android.net.NetworkInfo wifi) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void wifiUpAndDownReachTheNetworkCallbacks() {
        Application app = RuntimeEnvironment.getApplication();
        UtilsManager.init(app);
        // The location permission is granted and location switched on, because Android limits
        // reading the SSID and BSSID to apps with location access.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("StandInNet");
        shadowOf(info).setBSSID("02:00:00:00:00:01");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);

        Environment.init(app);
        Environment.addNetworkChangeCallback(callback);

        broadcast(app, ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, State.CONNECTED));
        // One broadcast must give exactly one callback.
        assertEquals(1, changes.size());
        assertTrue(changes.get(0).isConnectedToLocalNetwork());
        assertTrue(Environment.isConnectedToLocalNetwork());
        assertEquals("02:00:00:00:00:01", Environment.getNetworkInfo().getBssid());
        // Checked with contains rather than equals, so quotes or other characters around the name
        // do not fail the check.
        assertTrue(Environment.getNetworkInfo().getSsid().contains("StandInNet"));

        broadcast(app, ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, State.DISCONNECTED));
        // The disconnect broadcast gives a second callback, and after it Environment no longer
        // reports a local network.
        assertEquals(2, changes.size());
        assertFalse(Environment.isConnectedToLocalNetwork());
        // The callback is removed because Environment is static and would otherwise keep this
        // listener for later tests.
        Environment.removeNetworkChangeCallback(callback);
    }
}
