/*
 * Each test starts LoopbackTvs, a Roku and a Samsung with a locally served config, and brings the
 * SDK up as on Wi-Fi. It then drives the cards through CardStack's top fragment, opened by
 * clicking a RemoteButton in a host activity. Discovery and connection run on background threads,
 * so every check first polls with waitFor, or with waitWithClock where a card step is timed.
 * tearDown disconnects, stops discovery, drops the config and the PubNub client, stops the TV
 * servers and ends the discovery worker. waitFor is also used by AuthGateTest and ColdStartTest.
 */
package tv.belsario.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.hardware.IConsumerIrService;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubs.tv.TvServer;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ConfigManagerTest;
import tv.belsario.core.devices.model.Device;
import tv.belsario.device.cache.DeviceConnectionManager;
import tv.belsario.device.cache.DeviceConnectionManager.ConnectionState;
import tv.belsario.discovery.device.DeviceInstance;
import tv.belsario.discovery.manager.DeviceCache;
import tv.belsario.discovery.manager.DiscoveryManager;
import tv.belsario.discovery.manager.WorkerThread;
import tv.belsario.R;
import tv.belsario.sync.PubnubChannelProvider;
import tv.belsario.ui.devicecard.CardView;
import tv.belsario.ui.firsttimehelp.FirstTimeHelpFragment;
import tv.belsario.ui.layouts.cards.deviceselection.DeviceSelectionFragment;
import tv.belsario.ui.layoutviews.contracts.DefaultAppInstallCard;
import tv.belsario.ui.manager.CardStack;
import tv.belsario.ui.pairing.PairingEntryFragment;

/**
 * Device selection and the device card (the cast icon opens RemoteActivity on the stand-in TVs and the
 * PubNub stand-in), first-time help, and the connect steps a chosen TV may need first: pairing with a
 * PIN, installing the app, powering it on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RemoteActivityTest {

    private final LoopbackTvs tvs = new LoopbackTvs();
    /**
     * Set only by the pairing test, so it stays null in the others, hence the null check in
     * tearDown.
     */
    private TvServer sony;

    @After
    public void tearDown() throws Exception {
        // The connection is dropped and discovery stopped before the TV servers go away.
        DeviceConnectionManager.getInstance().disconnectNow();
        DiscoveryManager.getInstance().onSdkInactive();
        ConfigManager.removeInstance();
        tvs.stop();
        // the SDK makes its PubNub client once, for the origin set then; the next test's stand-in is another
        ReflectionHelpers.setStaticField(PubnubChannelProvider.class, "mPubnub", null);
        if (sony != null) {
            sony.stop();
        }
        // One discovery worker per test, as in an app: the next test's init starts its own, and a
        // restart leaves a running one going (two would join a TV's services at once).
        WorkerThread worker = WorkerThread.instance;
        // Interrupting after the stop request wakes a worker blocked in a wait; join gives it up
        // to 60 seconds to end.
        worker.requestStop();
        worker.interrupt();
        worker.join(60000);
    }

    /**
     * Checks the condition before each round, for up to 6000 rounds of 10 ms, about 60 seconds. It
     * returns silently on timeout, so callers assert afterwards. idle() runs only tasks already
     * due; the looper clock does not move.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 6000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** As waitFor, the looper's clock going with the waits (for the cards' timed steps). */
    static void waitWithClock(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 6000 && !condition.call(); i++) {
            // Each round moves the looper clock on by 10 ms, so delayed posts come due at the same
            // pace as the real sleep.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** The SDK on Wi-Fi with its config fetched and the stand-in TVs (a Roku, a Samsung) discovered. */
    private void startSdk(boolean helpOnCastIcon) throws Exception {
        tvs.start();
        startSdk(helpOnCastIcon, LoopbackTvs::found);
    }

    /** As above, with the TVs started (and set up) by the caller and found when {@code found} holds. */
    private void startSdk(boolean helpOnCastIcon, Callable<Boolean> found) throws Exception {
        // Set before the config is fetched, so the fetched config carries the flag.
        tvs.config.helpOnCastIcon = helpOnCastIcon;
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, State.CONNECTED));
        BelsarioContext.getInstance().setContextForTesting(app);
        ConfigManagerTest.fetch();
        DiscoveryManager discovery = DiscoveryManager.getInstance();
        discovery.init(app);
        // Discovery is made inactive and the device cache left to empty, so no device from earlier
        // state survives. Wi-Fi is then reported before the SDK goes active.
        discovery.onSdkInactive();
        waitFor(() -> DeviceCache.getInstance().getAllDevices().isEmpty());
        discovery.onWifiActive();
        discovery.onSdkActive();
        // found says when discovery is done: both loopback TVs by default, or whatever condition
        // the caller passes.
        waitFor(found);
    }

    /** Clicks a cast icon in an app screen and starts the RemoteActivity it asks for. */
    private ActivityController<RemoteActivity> clickCastIcon() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RemoteButton button = new RemoteButton(host);
        host.setContentView(button);
        button.performClick();
        // The click must have started RemoteActivity, which is then built from that intent.
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(RemoteActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(RemoteActivity.class, next).setup();
    }

    private static Fragment top() {
        return CardStack.getInstance().getTopFragment();
    }

    /** Picks the TV of that name on the device selection card. */
    private static void pickTv(String name) throws Exception {
        waitFor(() -> top() instanceof DeviceSelectionFragment);
        // Clicks every row whose name matches; if none does, nothing happens and the caller's next
        // wait times out.
        ListView list = top().getView().findViewById(R.id.vzb_deviceSelection_devicesListView);
        for (int at = 0; at < list.getAdapter().getCount(); at++) {
            if (((Device) list.getAdapter().getItem(at)).name.equals(name)) {
                list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
            }
        }
    }

    private static ConnectionState state() {
        return DeviceConnectionManager.getInstance().getState();
    }

    @Test
    public void castIconListsTheTvsChoosingOneConnectsAndShowsTheDeviceCardUntilDismissed() throws Exception {
        startSdk(false);
        ActivityController<RemoteActivity> remote = clickCastIcon();
        waitFor(() -> top() instanceof DeviceSelectionFragment);
        ListView list = top().getView().findViewById(R.id.vzb_deviceSelection_devicesListView);
        assertEquals(2, list.getAdapter().getCount());

        // The list order is not fixed, so the Roku's row is looked up by name.
        int rokuAt = ((Device) list.getAdapter().getItem(0)).name.equals("Living Room Roku") ? 0 : 1;
        // a scroll of the list that has come to rest leaves it taking taps
        AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        // A touch scroll that has come back to idle leaves the list taking the item click that
        // follows.
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        list.performItemClick(list.getAdapter().getView(rokuAt, null, list), rokuAt, rokuAt);
        // The switch to the device card is a timed step, so the looper clock must advance.
        waitWithClock(() -> top() instanceof CardView);
        assertTrue(String.valueOf(top()), top() instanceof CardView);
        DeviceConnectionManager connection = DeviceConnectionManager.getInstance();
        // On failure the message shows every request the Roku received.
        assertEquals(tvs.roku.requests.toString(), TvServer.APP_ID, tvs.roku.runningApp);
        assertEquals("Living Room Roku", connection.getConnectedScreen().name);

        // Dismissing finishes the activity, but the TV connection stays, as the state check below
        // shows.
        shadowOf(remote.get()).clickMenuItem(R.id.menu_item_dismiss);
        assertTrue(remote.get().isFinishing());
        remote.pause().stop().destroy();
        assertEquals(DeviceConnectionManager.ConnectionState.SCREEN_CONNECTED, connection.getState());

        // connected, the cast icon opens the device card, whose Disconnect leaves the TV
        clickCastIcon();
        waitFor(() -> top() instanceof CardView);
        // The Disconnect control is the third child of the device status group.
        View disconnect = ((ViewGroup) top().getView().findViewById(R.id.deviceCard_device_status)).getChildAt(2);
        assertEquals(View.VISIBLE, disconnect.getVisibility());
        disconnect.performClick();
        waitFor(() -> state() == ConnectionState.DISCONNECTED);
        assertEquals(ConnectionState.DISCONNECTED, state());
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
        // Back leaves the cards. The next cast icon click shows device selection at once, so one
        // idle is enough before asserting.
        remote.get().onBackPressed();
        remote.pause().stop().destroy();

        remote = clickCastIcon();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(String.valueOf(top()), top() instanceof DeviceSelectionFragment);
        remote.pause().stop().destroy();
    }
    /**
     * Each character indexes keys by digit minus '0', so only the characters 0 to 9 are valid.
     */
    private static void enterPin(String pin) {
        int[] keys = {R.id.pinNumZero, R.id.pinNumOne, R.id.pinNumTwo, R.id.pinNumThree, R.id.pinNumFour,
                R.id.pinNumFive, R.id.pinNumSix, R.id.pinNumSeven, R.id.pinNumEight, R.id.pinNumNine};
        for (char digit : pin.toCharArray()) {
            top().getView().findViewById(keys[digit - '0']).performClick();
        }
    }

    @Test
    public void anUnpairedTvAsksForThePinItShowsRefusesAWrongOneAndLaunchesTheAppAfterTheRightOne() throws Exception {
        tvs.start();
        sony = new TvServer("Lounge Sony");
        sony.manufacturer = "Sony";
        // Leaves only the Sony service type, so discovery sees this server as a Sony TV.
        sony.searchTargets.clear();
        sony.searchTargets.add("urn:schemas-sony-com:service:ScalarWebAPI:1");
        System.setProperty("belsario.ssdp.port", String.valueOf(sony.start().ssdpPort()));
        // Points discovery's SSDP port at the Sony server and waits for two devices instead of
        // LoopbackTvs::found.
        startSdk(false, () -> DeviceCache.getInstance().getDeviceCount() == 2);
        clickCastIcon();
        pickTv("Lounge Sony");
        waitFor(() -> top() instanceof PairingEntryFragment);
        assertEquals(ConnectionState.SCREEN_PAIRING_STARTED, state());

        TextView instructions = top().getView().findViewById(R.id.vzb_pairingCode_pinCodeInstructions);
        // The expected error text, formatted with the two arguments the pairing card is expected
        // to show.
        String error = top().getString(R.string.vzb_pin_entry_error_instructions, "4", "sonytv_2014");
        // Chooses a PIN that surely differs from the TV's: 1111 if the TV's PIN is 0000, and 0000
        // otherwise.
        enterPin("0000".equals(sony.pin) ? "1111" : "0000");
        waitFor(() -> error.equals(instructions.getText().toString()));
        assertEquals(error, instructions.getText().toString());
        // A wrong PIN leaves pairing open, so the right one can still be entered on the same card.
        assertEquals(ConnectionState.SCREEN_PAIRING_STARTED, state());

        enterPin(sony.pin);
        waitFor(() -> TvServer.APP_ID.equals(sony.runningApp));
        assertEquals(sony.requests.toString(), TvServer.APP_ID, sony.runningApp);
    }

    @Test
    public void aTvWithoutTheAppGetsItFromItsStoreThroughTheInstallCardAndThenLaunchesIt() throws Exception {
        tvs.start();
        // A Samsung Smart TV: its app (3201600000001 in the stand-in config) comes from its store.
        tvs.samsung.model = "14_STANDIN";
        startSdk(false, LoopbackTvs::found);
        clickCastIcon();
        pickTv("Bedroom Samsung");
        waitFor(() -> top() instanceof DefaultAppInstallCard);
        assertEquals(ConnectionState.SCREEN_INSTALL_STARTED, state());

        ((ViewGroup) top().getView()).getChildAt(1).performClick();
        waitFor(() -> tvs.samsung.runningApp.equals("store:3201600000001"));
        // the user installs it from the store page the TV shows
        tvs.samsung.installed.add("3201600000001");
        waitFor(() -> tvs.samsung.runningApp.equals("3201600000001"));
        assertEquals("3201600000001", tvs.samsung.runningApp);
    }

    @Test
    public void aTvThatIsOffIsTurnedOnBeforeTheAppIsLaunched() throws Exception {
        // a phone without an IR emitter: its consumer IR service (missing under Robolectric) has none
        ShadowServiceManager.addBinderService(Context.CONSUMER_IR_SERVICE, IConsumerIrService.class, new IConsumerIrService.Default());
        startSdk(false);
        clickCastIcon();
        waitFor(() -> top() instanceof DeviceSelectionFragment);
        // the Roku goes off: its services count as off
        Device roku = null;
        for (Device device : DeviceCache.getInstance().getDevices()) {
            roku = device.name.equals("Living Room Roku") ? device : roku;
        }
        // Marking every service off makes the whole TV count as off, so choosing it sends the
        // PowerOn keypress instead of a launch.
        for (DeviceInstance service : roku.services.values()) {
            service.markOff();
        }
        pickTv("Living Room Roku");
        waitFor(() -> tvs.roku.requests.contains("POST /keypress/PowerOn"));
        assertTrue(tvs.roku.requests.toString(), tvs.roku.requests.contains("POST /keypress/PowerOn"));
        assertEquals(ConnectionState.SCREEN_POWER_ON_STARTED, state());

        // it comes on with the power key (as its services do when discovery sees them again)
        for (DeviceInstance service : roku.services.values()) {
            service.markOn();
        }
        // Power-on is a timed step, so the clock must move for the card to appear after the
        // services come back on.
        waitWithClock(() -> top() instanceof CardView);
        assertEquals(TvServer.APP_ID, tvs.roku.runningApp);
        assertEquals(ConnectionState.SCREEN_CONNECTED, state());
    }
}
