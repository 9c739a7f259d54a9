/*
 * Drives the SDK's smart-play entry point end to end under Robolectric. startSdkOnce starts the
 * local metrics, config, PubNub and two TvServer instances, and points the SDK at them through
 * system properties. It initialises the SDK once per process with App as both adapters, then on
 * every call restores Wi-Fi, drops any connection and waits for the TVs. The smartPlay helper
 * calls BelsarioContext.smartPlay from a bare activity and, when a card is expected, builds the
 * RemoteActivity from the intent that was started and waits for device selection. Tests then act
 * on the CardStack's top fragment and check what App recorded or what VideoSessionManager reports.
 */
package tv.belsario.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.belsario.api.RemoteActivityTest.waitFor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.belsario.ConfigServer;
import stubs.belsario.MetricsServer;
import stubs.pubnub.PubnubServer;
import stubs.tv.TvServer;
import tv.belsario.R;
import tv.belsario.core.devices.model.Device;
import tv.belsario.device.cache.DeviceConnectionManager;
import tv.belsario.ui.card.player.PlayerCardContract;
import tv.belsario.ui.card.switchvideo.SwitchVideoFragment;
import tv.belsario.ui.devicecard.CardView;
import tv.belsario.ui.layouts.cards.deviceselection.DeviceSelectionFragment;
import tv.belsario.ui.manager.CardStack;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.video2.VideoSessionManager;

/** SmartPlay and Wi-Fi gating: the SDK started by init on Wi-Fi, with the stand-in TVs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SmartPlayTest {

    /** The app's side: a video is its title; some need a signed-in user. */
    static class App implements ISmartPlayAdapter, IAuthenticationAdapter {
        /**
         * Whatever getUserAuthenticationStatus hands back; nothing here assigns it, so it stays
         * null.
         */
        Object user;
        /**
         * Set only when the SDK asks the app to start sign-in.
         */
        Activity signInFrom;
        /**
         * The video and position of the last phone playback, as "title at position". It is null
         * until then, which the first test waits on.
         */
        String playedOnPhone;

        @Override
        public void getVideoInfoByGUID(String guid, ICommandCallback<Object> callback) {
            // The GUID itself serves as the app's video object, so every later adapter call
            // receives the plain string.
            callback.onSuccess(guid);
        }

        @Override
        public void getMetadataFromVideo(Object appVideo, ICommandCallback<VideoMetadata> callback) {
            VideoMetadata metadata = new VideoMetadata();
            metadata.setGUID((String) appVideo);
            metadata.setTitle((String) appVideo);
            // Only videos whose title starts with "Members" are marked as needing a signed-in
            // user; none of the titles used below start that way.
            metadata.setAuthenticationRequired(((String) appVideo).startsWith("Members"));
            callback.onSuccess(metadata);
        }

        @Override
        public void getStreamingInfoFromVideo(Object appVideo, ScreenType screenType, ICommandCallback<VideoStreamInfo> callback) {
        }

        @Override
        public void playOnLocalDevice(Context context, Object appVideo, long position, boolean autoPlay) {
            // Records, for example, "Big Buck Bunny at 5000" when smart-play passed position 5000.
            playedOnPhone = appVideo + " at " + position;
        }

        @Override
        public Object getUserAuthenticationStatus() {
            return user;
        }

        @Override
        public void startUserAuthentication(Activity activity) {
            signInFrom = activity;
        }
    }

    // the SDK is initialised once per process, so it and the servers it was pointed at are kept
    static final App app = new App();
    /**
     * Null until the first startSdkOnce call; its being set is what marks the servers and SDK as
     * already started.
     */
    static TvServer roku;
    static PubnubServer pubnub;

    /**
     * Switches the network the SDK's connectivity manager reports between Wi-Fi and mobile; both
     * are CONNECTED, so only the type differs.
     */
    private static void wifi(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) BelsarioContext.getInstance().getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(on
                ? ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, State.CONNECTED)
                : ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, State.CONNECTED));
    }

    static void startSdkOnce() throws Exception {
        if (roku == null) {
            MetricsServer metrics = new MetricsServer(0).start();
            ConfigServer config = new ConfigServer(0, metrics.url()).start();
            roku = new TvServer("Living Room Roku").start();
            TvServer samsung = new TvServer("Bedroom Samsung").start();
            pubnub = new PubnubServer(0).start();
            // Set before init so they are already in place when the SDK starts. `roku` answers
            // SSDP on the given port and `samsung` is listed as an MSF host.
            System.setProperty("belsario.pubnub.origin", pubnub.origin());
            System.setProperty("belsario.config.url", config.url());
            System.setProperty("belsario.ssdp.port", String.valueOf(roku.ssdpPort()));
            System.setProperty("belsario.msf.hosts", samsung.httpHost());
            Application application = RuntimeEnvironment.getApplication();
            ConnectivityManager cm = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, State.CONNECTED));
            BelsarioContext.getInstance().init(application, "standin", app);
        }
        // Runs on every call because the first test turns Wi-Fi off and leaves the phone
        // connected, which would change what smart-play does next.
        wifi(true);
        DeviceConnectionManager.getInstance().disconnectNow();
        waitFor(() -> BelsarioContext.getInstance().isActive() && LoopbackTvs.found());
    }

    /** Smart-plays a video from an app screen; the RemoteActivity it asked for, if any, is started. */
    static ActivityController<RemoteActivity> smartPlay(String video, boolean expectCard) throws Exception {
        // A bare activity plays the app screen the request comes from; Robolectric records the
        // intent it starts instead of launching it.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // The return value says whether a card was asked for; 5000 is the position a phone
        // playback later receives.
        assertEquals(expectCard, BelsarioContext.getInstance().smartPlay(screen, video, 5000));
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (!expectCard) {
            assertNull(next);
            return null;
        }
        // With a card, the next started activity must be RemoteActivity, which is then built from
        // that same intent so it gets the request.
        assertEquals(RemoteActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<RemoteActivity> remote = Robolectric.buildActivity(RemoteActivity.class, next).setup();
        // A new request always opens on the device-selection card.
        waitFor(() -> CardStack.getInstance().getTopFragment() instanceof DeviceSelectionFragment);
        return remote;
    }

    static void chooseRoku() {
        ListView list = CardStack.getInstance().getTopFragment().getView().findViewById(R.id.vzb_deviceSelection_devicesListView);
        // Picks the `roku` server's row on the assumption that there are exactly two devices: if
        // row 0 isn't "Living Room Roku", it is row 1.
        int at = ((Device) list.getAdapter().getItem(0)).name.equals("Living Room Roku") ? 0 : 1;
        // A real row view from the adapter is passed, so the list's click listener sees a normal
        // item click with position and id both equal to the row.
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
    }

    @Test
    public void smartPlayAsksForATvOnWifiWithTvsAndOtherwisePlaysOnThePhone() throws Exception {
        startSdkOnce();
        ActivityController<RemoteActivity> remote = smartPlay("Big Buck Bunny", true);
        View card = CardStack.getInstance().getTopFragment().getView();
        assertEquals("Big Buck Bunny", ((TextView) card.findViewById(R.id.vzb_deviceSelection_videoTitleTextView)).getText().toString());
        // Two rows, one for each TvServer started by startSdkOnce.
        assertEquals(2, ((ListView) card.findViewById(R.id.vzb_deviceSelection_devicesListView)).getAdapter().getCount());
        // watching on this phone: the app is asked to play the video on the phone from where it was
        card.findViewById(R.id.vzb_deviceSelection_thisPhoneView).performClick();
        waitFor(() -> app.playedOnPhone != null);
        assertEquals("Big Buck Bunny at 5000", app.playedOnPhone);
        // Choosing the phone closes the remote activity.
        assertTrue(remote.get().isFinishing());
        remote.pause().stop().destroy();

        // the phone stays the choice while it is connected; without Wi-Fi it is the only one
        smartPlay("Big Buck Bunny", false);
        DeviceConnectionManager.getInstance().disconnectNow();
        // Disconnecting first keeps this check from passing only because the phone was still the
        // choice.
        wifi(false);
        smartPlay("Big Buck Bunny", false);
        // Without Wi-Fi, smart-play itself leaves the phone connected.
        assertEquals(DeviceConnectionManager.ConnectionState.PHONE_CONNECTED, DeviceConnectionManager.getInstance().getState());
    }

    @Test
    public void aSecondVideoSentWhileTheTvPlaysOneAsksBeforeSwitchingAndTheSameOneOpensThePlayerCard() throws Exception {
        startSdkOnce();
        // the cast icon connects the Roku, which then reports a video playing
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // The cast button, as the screen's only content, opens the remote activity for picking a
        // TV.
        RemoteButton button = new RemoteButton(screen);
        screen.setContentView(button);
        button.performClick();
        ActivityController<RemoteActivity> remote = Robolectric.buildActivity(RemoteActivity.class, shadowOf(screen).getNextStartedActivity()).setup();
        waitFor(() -> CardStack.getInstance().getTopFragment() instanceof DeviceSelectionFragment);
        chooseRoku();
        RemoteActivityTest.waitWithClock(() -> CardStack.getInstance().getTopFragment() instanceof CardView);
        // Dismissing the card and destroying the activity keeps the `roku` connection, so later
        // smart-plays find a connected TV.
        shadowOf(remote.get()).clickMenuItem(R.id.menu_item_dismiss);
        remote.pause().stop().destroy();
        // The connected controller's PubNub channel, where the TV side publishes its status.
        String channel = DeviceConnectionManager.getInstance().getConnectedScreen().controller.getChannel().getChannelId();
        // A status as the TV app sends it: "Big Buck Bunny" PLAYING at 60000 of 600000. Once read,
        // it gives VideoSessionManager a current video.
        pubnub.publish(channel, "{\"h\":{\"sid\":\"tv-app\",\"ssid\":\"s\",\"txid\":1},\"b\":{\"ns\":\"video\",\"cmd\":\"status\",\"type\":\"object\","
                + "\"vstatus\":{\"guid\":\"Big Buck Bunny\",\"st\":\"PLAYING\",\"pos\":60000,\"dur\":600000}}}");
        waitFor(() -> VideoSessionManager.getInstance().getCurrentVideo() != null);

        // another video smart-played: the switch-video card asks first; cancelled, the TV's video stays
        assertTrue(BelsarioContext.getInstance().smartPlay(screen, "Sintel", 0));
        remote = Robolectric.buildActivity(RemoteActivity.class, shadowOf(screen).getNextStartedActivity()).setup();
        waitFor(() -> CardStack.getInstance().getTopFragment() instanceof SwitchVideoFragment);
        CardStack.getInstance().getTopFragment().getView().findViewById(R.id.vzb_switchVideo_cancelButton).performClick();
        // Cancel closes the remote activity and keeps the TV's video as it was.
        assertTrue(remote.get().isFinishing());
        assertEquals("Big Buck Bunny", VideoSessionManager.getInstance().getCurrentVideo().getGuid());
        remote.pause().stop().destroy();

        // the video it plays, smart-played again, opens its player card
        assertTrue(BelsarioContext.getInstance().smartPlay(screen, "Big Buck Bunny", 0));
        remote = Robolectric.buildActivity(RemoteActivity.class, shadowOf(screen).getNextStartedActivity()).setup();
        waitFor(() -> CardStack.getInstance().getTopFragment() instanceof PlayerCardContract.View);
        // Repeats the check with the top fragment as the message, so a failure shows which card
        // was on top.
        assertTrue(String.valueOf(CardStack.getInstance().getTopFragment()), CardStack.getInstance().getTopFragment() instanceof PlayerCardContract.View);
        remote.pause().stop().destroy();
    }
}
