package tv.belsario.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubs.tv.TvServer;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ConfigManagerTest;
import tv.belsario.core.devices.model.Device;
import tv.belsario.device.cache.DeviceConnectionManager;
import tv.belsario.discovery.manager.DeviceCache;
import tv.belsario.discovery.manager.DiscoveryManager;
import tv.belsario.R;
import tv.belsario.ui.devicecard.CardView;
import tv.belsario.ui.firsttimehelp.FirstTimeHelpFragment;
import tv.belsario.ui.layouts.cards.deviceselection.DeviceSelectionFragment;
import tv.belsario.ui.manager.CardStack;

/**
 * B13 device selection and the device card (the cast icon opens RemoteActivity on the stand-in TVs and the
 * PubNub stand-in) and B14 first-time help.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RemoteActivityTest {

    private final LoopbackTvs tvs = new LoopbackTvs();

    @After
    public void tearDown() {
        DiscoveryManager.getInstance().onSdkInactive();
        ConfigManager.removeInstance();
        tvs.stop();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 6000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** As waitFor, the looper's clock going with the waits (for the cards' timed steps). */
    static void waitWithClock(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 6000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** The SDK on Wi-Fi with its config fetched and the stand-in TVs (a Roku, a Samsung) discovered. */
    private void startSdk(boolean helpOnCastIcon) throws Exception {
        tvs.start();
        tvs.config.helpOnCastIcon = helpOnCastIcon;
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, State.CONNECTED));
        BelsarioContext.getInstance().setContextForTesting(app);
        ConfigManagerTest.fetch();
        DiscoveryManager discovery = DiscoveryManager.getInstance();
        discovery.init(app);
        discovery.onSdkInactive();
        waitFor(() -> DeviceCache.getInstance().getAllDevices().isEmpty());
        discovery.onWifiActive();
        discovery.onSdkActive();
        waitFor(LoopbackTvs::found);
    }

    /** Clicks a cast icon in an app screen and starts the RemoteActivity it asks for. */
    private ActivityController<RemoteActivity> clickCastIcon() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RemoteButton button = new RemoteButton(host);
        host.setContentView(button);
        button.performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(RemoteActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(RemoteActivity.class, next).setup();
    }

    private static Fragment top() {
        return CardStack.getInstance().getTopFragment();
    }

    @Test
    public void castIconListsTheTvsChoosingOneConnectsAndShowsTheDeviceCardUntilDismissed() throws Exception {
        startSdk(false);
        ActivityController<RemoteActivity> remote = clickCastIcon();
        waitFor(() -> top() instanceof DeviceSelectionFragment);
        ListView list = top().getView().findViewById(R.id.vzb_deviceSelection_devicesListView);
        assertEquals(2, list.getAdapter().getCount());

        int rokuAt = ((Device) list.getAdapter().getItem(0)).name.equals("Living Room Roku") ? 0 : 1;
        list.performItemClick(list.getAdapter().getView(rokuAt, null, list), rokuAt, rokuAt);
        waitWithClock(() -> top() instanceof CardView);
        assertTrue(String.valueOf(top()), top() instanceof CardView);
        DeviceConnectionManager connection = DeviceConnectionManager.getInstance();
        assertEquals(tvs.roku.requests.toString(), TvServer.APP_ID, tvs.roku.runningApp);
        assertEquals("Living Room Roku", connection.getConnectedScreen().name);

        shadowOf(remote.get()).clickMenuItem(R.id.menu_item_dismiss);
        assertTrue(remote.get().isFinishing());
        remote.pause().stop().destroy();
        assertEquals(DeviceConnectionManager.ConnectionState.SCREEN_CONNECTED, connection.getState());
        connection.disconnectNow();
    }

    @Test
    public void firstTimeHelpComesBeforeTheTvsOnlyUntilItIsDismissed() throws Exception {
        startSdk(true);
        ActivityController<RemoteActivity> remote = clickCastIcon();
        waitFor(() -> top() instanceof FirstTimeHelpFragment);
        View help = top().getView();
        help.findViewById(R.id.vzb_welcomePage1_nextButton).performClick();
        help.findViewById(R.id.vzb_welcomePage2_finishButton).performClick();
        waitFor(() -> top() instanceof DeviceSelectionFragment);
        assertTrue(top() instanceof DeviceSelectionFragment);
        remote.get().onBackPressed();
        remote.pause().stop().destroy();

        remote = clickCastIcon();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(String.valueOf(top()), top() instanceof DeviceSelectionFragment);
        remote.pause().stop().destroy();
    }
}
