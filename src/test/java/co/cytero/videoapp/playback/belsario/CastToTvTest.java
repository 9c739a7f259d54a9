/*
 * Tests the casting SDK path end to end. joinWifi starts the loopback TVs and fakes a Wi-Fi
 * connection until the SDK is active and has found them. The remote button and the movie screen's
 * play button each start RemoteActivity, whose top card lists the TVs. Choosing the phone hands
 * playback back to MainActivity, and choosing a TV sends a play command on that TV's message
 * channel, which played() reads. Dropping the connection and scanning again must rejoin the same
 * TV's running app. The TVs are stopped after each test.
 */
package co.cytero.videoapp.playback.belsario;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import co.cytero.videoapp.MainActivity;
import co.cytero.videoapp.MainStart;
import co.cytero.videoapp.R;
import co.cytero.videoapp.data.DataProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubs.backend.BackendRule;
import stubs.tv.TvServer;
import tv.belsario.api.LoopbackTvs;
import tv.belsario.api.BelsarioContext;
import tv.belsario.api.CastingState;
import tv.belsario.api.RemoteActivity;
import tv.belsario.api.RemoteButton;
import tv.belsario.core.devices.model.Device;
import tv.belsario.device.cache.DeviceConnectionManager;
import tv.belsario.discovery.manager.DiscoveryManager;
import tv.belsario.discovery.scanner.DeviceScanner;
import tv.belsario.ui.layouts.cards.deviceselection.DeviceSelectionFragment;
import tv.belsario.ui.manager.CardStack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Cast to TV, casting SDK path: from SplashActivity with the stored demo user, the SDK the app
 * initialised goes active on Wi-Fi; the action bar's remote button and the movie screen's play (smart play)
 * open the TV cards on the stand-in TVs, and the movie goes to the chosen one (over the PubNub stand-in); when
 * the connection drops, the SDK rejoins the last used TV.
 */
@RunWith(RobolectricTestRunner.class)
public class CastToTvTest {
    @Rule public BackendRule backend = new BackendRule();

    /**
     * Started by joinWifi and stopped in tearDown, so each test gets its own TVs.
     */
    private final LoopbackTvs tvs = new LoopbackTvs();

    @After
    public void tearDown() {
        tvs.stop();
    }

    /**
     * Polls up to 6000 rounds, each advancing the main looper 10 ms and sleeping 10 ms, so a wait
     * lasts at least a minute. The sleep lets background threads work, and the idle runs what they
     * post to the main thread. On timeout it just returns, so the assertions that follow are what
     * fail.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 6000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** The phone joins a Wi-Fi network with the stand-in TVs (a Roku, a Samsung) on it. */
    private void joinWifi() throws Exception {
        // The TVs must be answering before the connectivity broadcast, or the discovery it starts
        // finds nothing.
        tvs.start();
        Application app = RuntimeEnvironment.getApplication();
        // The shadow's active network and the broadcast extra are set to the same Wi-Fi info, so
        // the SDK sees Wi-Fi whichever one it reads.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
        // Both parts are needed: an active SDK alone does not mean the TVs are found yet.
        waitFor(() -> BelsarioContext.getInstance().isActive() && LoopbackTvs.found());
    }

    private static ActivityController<RemoteActivity> openRemote(Intent intent) throws Exception {
        // Guards that the click really asked for the remote activity before building it.
        assertEquals(RemoteActivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, which lets the card stack
        // show its first card.
        ActivityController<RemoteActivity> remote = Robolectric.buildActivity(RemoteActivity.class, intent).setup();
        waitFor(() -> CardStack.getInstance().getTopFragment() instanceof DeviceSelectionFragment);
        return remote;
    }

    private static ListView tvList() {
        // The list sits inside whatever card is on top, so it is only valid while the device
        // selection card is showing.
        return CardStack.getInstance().getTopFragment().getView().findViewById(tv.belsario.R.id.vzb_deviceSelection_devicesListView);
    }

    /** The play command sent to the connected TV, if any. */
    private String played() {
        // Returns null when no screen is connected. Otherwise it returns the first message on that
        // TV's controller channel that contains a play command.
        Device tv = DeviceConnectionManager.getInstance().getConnectedScreen();
        if (tv == null) {
            return null;
        }
        for (String message : tvs.pubnub.messages(tv.controller.getChannel().getChannelId())) {
            if (message.contains("\"cmd\":\"play\"")) {
                return message;
            }
        }
        return null;
    }

    @Test
    public void remoteButtonAndSmartPlayShowTheTvsAndTheMovieGoesToTheChosenOne() throws Exception {
        MainActivity main = MainStart.openChannelItem("ch-movies", 0);
        joinWifi();

        RemoteButton button = main.findViewById(R.id.ab_port).findViewById(R.id.btn_belsario);
        // DISCONNECTED here means the SDK is ready with TVs around but none chosen, which is when
        // the button shows.
        waitFor(() -> button.getCastingState() == CastingState.DISCONNECTED);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        ActivityController<RemoteActivity> remote = openRemote(shadowOf(main).getNextStartedActivity());
        // Two devices found on the loopback network.
        assertEquals(2, tvList().getAdapter().getCount());
        remote.get().onBackPressed();
        // The remote is closed fully before the next one opens.
        remote.pause().stop().destroy();

        // the movie screen's play with TVs around smart-plays; watched on this phone, the app brings it to its player
        remote = openRemote(playMovie(main));
        // Choosing this phone makes the remote start MainActivity with the movie, and that intent
        // is checked next.
        CardStack.getInstance().getTopFragment().getView().findViewById(tv.belsario.R.id.vzb_deviceSelection_thisPhoneView).performClick();
        Intent toPhone = shadowOf(remote.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toPhone.getComponent().getClassName());
        remote.pause().stop().destroy();
        // onNewIntent is protected and is not delivered by the shadow, so it is called
        // reflectively with the intent the remote started.
        ReflectionHelpers.callInstanceMethod(main, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class, toPhone));
        // The new intent loads its video asynchronously, so the wait must end before the current
        // video and channel are read.
        waitFor(() -> DataProvider.getInstance().getCurrentVideo() != null);
        assertEquals("m-001", DataProvider.getInstance().getCurrentVideo().getUid());
        assertEquals("ch-movies", DataProvider.getInstance().getChannel().getChannelId());
        assertEquals("Movie Night", DataProvider.getInstance().getChannel().getTitle());

        // played again from the movie screen, with the phone no longer chosen: to the TV
        DeviceConnectionManager.getInstance().disconnectNow();
        // Leaves the player; playMovie then waits for the movie screen's play button to be shown
        // and enabled.
        main.onBackPressed();
        remote = openRemote(playMovie(main));
        assertEquals("The Long Road", ((TextView) CardStack.getInstance().getTopFragment().getView()
                .findViewById(tv.belsario.R.id.vzb_deviceSelection_videoTitleTextView)).getText().toString());
        ListView list = tvList();
        // The adapter's order of the two TVs isn't fixed, so the "Living Room Roku" entry is
        // picked by name.
        int at = ((Device) list.getAdapter().getItem(0)).name.equals("Living Room Roku") ? 0 : 1;
        // The click uses a freshly built row view for that position, which is enough for the
        // list's item listener.
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        // connected, the movie goes to the TV with its stream from the app's adapter
        String[] play = new String[1];
        waitFor(() -> (play[0] = played()) != null);
        // On failure the message lists the requests the TV received. The app must be running on
        // tvs.roku by the time the play command is seen.
        assertEquals(tvs.roku.requests.toString(), TvServer.APP_ID, tvs.roku.runningApp);
        // The video details sit under "b" then "val" in the play message.
        JSONObject sent = new JSONObject(play[0]).getJSONObject("b").getJSONObject("val");
        assertEquals("m-001", sent.getString("guid"));
        assertEquals("The Long Road", sent.getString("title"));
        assertTrue(sent.getString("url"), sent.getString("url").startsWith("http"));

        // A while later (the SDK trusts an app state read from the TV for 2 s) the connection drops, not by the user;
        // when discovery finds the Roku again (scanning as the TV list does), the SDK rejoins its running app, not launching it again
        DeviceConnectionManager connection = DeviceConnectionManager.getInstance();
        Thread.sleep(2500);
        // A drop reported with no device, which the SDK takes as not caused by the user.
        connection.updateState(DeviceConnectionManager.ConnectionState.DISCONNECTED, null);
        // Active scanning, as the TV list uses, is what lets discovery find the device again and
        // trigger the rejoin.
        DiscoveryManager.getInstance().setScanMode(DeviceScanner.ScanMode.ACTIVE, true);
        waitFor(() -> tvs.roku.requests.contains("POST /keypress/Lit_z"));
        assertTrue(tvs.roku.requests.toString(), tvs.roku.requests.contains("POST /keypress/Lit_z"));
        // Exactly one launch request overall, the first connection's, so the rejoin did not launch
        // the app again.
        assertEquals(1, tvs.roku.requests.stream().filter(r -> r.equals("POST /launch/" + TvServer.APP_ID)).count());
        assertEquals("Living Room Roku", connection.getCurrentDevice().name);
        // The rejoin may still be in flight, so either connecting or connected is accepted.
        assertTrue(String.valueOf(connection.getState()), connection.isConnecting() || connection.getConnectedScreen() != null);
        remote.pause().stop().destroy();
    }

    /** Taps the movie screen's play button; the activity it starts. */
    private static Intent playMovie(MainActivity main) throws Exception {
        waitFor(() -> main.findViewById(R.id.play_movie) != null && main.findViewById(R.id.play_movie).isShown()
                && main.findViewById(R.id.play_movie).isEnabled());
        main.findViewById(R.id.play_movie).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }
}
