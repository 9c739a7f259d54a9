/*
 * Walks the DeviceConnectionManager singleton from disconnected to screen selected, screen
 * connected and phone connected. On the way it counts the SELECTED_DEVICE_STATE_CHANGED local
 * broadcasts. disconnect(false) resets whatever state the singleton kept from earlier tests. The
 * Roku device gets its NativeController and SyncChannel by hand, since no discovery runs here.
 */
package tv.belsario.device.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicInteger;

import tv.belsario.api.BelsarioContext;
import tv.belsario.controller.dial.NativeController;
import tv.belsario.core.device.protocol.sync.channel.SyncChannel;
import tv.belsario.core.devices.model.Device;
import tv.belsario.discovery.device.model.DeviceType;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DeviceConnectionManagerTest {

    @Test
    public void connectionStatesChangeAsTheRulesSayAndAreBroadcast() {
        BelsarioContext.getInstance().setContextForTesting(RuntimeEnvironment.getApplication());
        final AtomicInteger changes = new AtomicInteger();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                changes.incrementAndGet();
            }
        }, new IntentFilter("tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED"));
        DeviceConnectionManager manager = DeviceConnectionManager.getInstance();
        manager.disconnect(false);
        Device tv = new Device("tv-1", "Living Room", DeviceType.ROKU);
        tv.controller = new NativeController(tv);
        tv.controller.channel = new SyncChannel();

        // A connecting state is refused while disconnected; selecting a screen is not.
        assertFalse(manager.updateState(DeviceConnectionManager.ConnectionState.SCREEN_CONNECTION_STARTED, tv));
        // Selecting a screen moves to SCREEN_SELECTED. The device counts as connecting, and there
        // is no connected screen until SCREEN_CONNECTED.
        manager.selectDevice(tv);
        assertEquals(DeviceConnectionManager.ConnectionState.SCREEN_SELECTED, manager.getState());
        assertTrue(manager.isConnecting());
        assertEquals(tv, manager.getConnectingDevice());
        assertNull(manager.getConnectedScreen());

        // SCREEN_CONNECTED moves the device from connecting to connected, so getConnectingDevice
        // returns null again.
        assertTrue(manager.updateState(DeviceConnectionManager.ConnectionState.SCREEN_CONNECTED, tv));
        assertEquals(tv, manager.getConnectedScreen());
        assertNull(manager.getConnectingDevice());

        // Selecting the phone device goes straight to PHONE_CONNECTED.
        manager.selectDevice(Device.getPhoneDevice());
        assertEquals(DeviceConnectionManager.ConnectionState.PHONE_CONNECTED, manager.getState());
        assertTrue(manager.isPhoneConnected());
        // The broadcasts are only delivered once the main looper is idled. At least three are
        // expected, for the select, the connect and the phone selection, and the reset may add one
        // more.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(changes.get() >= 3);
    }
}
