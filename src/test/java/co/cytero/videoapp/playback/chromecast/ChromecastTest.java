/*
 * Checks that a Cast session moves playback away from the phone and back. The test starts the app,
 * confirms local playback, and starts a session on the shared SessionManager with a device at a
 * loopback address. After idling the main looper so the session callbacks run, the playback
 * manager must report the device's name and hold a CyteroChromecastPlayer. Ending the session and
 * idling again must make playback local once more.
 */
package co.cytero.videoapp.playback.chromecast;

import android.os.Looper;

import co.cytero.videoapp.MainActivity;
import co.cytero.videoapp.MainStart;
import co.cytero.videoapp.playback.PlaybackManager;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.CastContext;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Cast to TV, Chromecast path: from the app's start, a session on a stand-in Cast device moves playback there and back. */
@RunWith(RobolectricTestRunner.class)
public class ChromecastTest {
    @Rule public BackendRule backend = new BackendRule();

    @Test
    public void aCastSessionMovesPlaybackToTheDeviceAndEndingItBringsItBack() throws Exception {
        MainActivity main = MainStart.start();
        PlaybackManager playback = main.getPlaybackManager();
        assertTrue(playback.isPlayingLocally());

        // The test starts the session on the shared CastContext's SessionManager, the same one the
        // app's playback manager listens to.
        SessionManager sessions = CastContext.getSharedInstance(main).getSessionManager();
        sessions.startStandInSession(new CastDevice("cc-1", "Kitchen Chromecast", "Chromecast", "1.0", "127.0.0.1", 8009));
        // Session callbacks arrive on the main looper, so nothing changes until it is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(playback.isPlayingLocally());
        assertEquals("Kitchen Chromecast", playback.getCastingDeviceName());
        assertTrue(playback.getCurrentPlayer() instanceof CyteroChromecastPlayer);

        // Passing true also stops casting on the device; idling afterwards delivers the end
        // callback that returns playback to the phone.
        sessions.endCurrentSession(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(playback.isPlayingLocally());
    }
}
