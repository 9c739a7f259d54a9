/*
 * Checks that FirebasePushSubscriber subscribes the microsite's platform topic and a topic for the
 * current time zone's offset. The default zone is changed between two subscribeTopics calls and
 * restored after the test. The subscribed-topics set is fetched before the calls and asserted
 * after them.
 */
package co.cytero.videoapp.services;

import static org.junit.Assert.assertTrue;

import co.cytero.videoapp.util.AppSettings;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Set;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Push: the microsite's platform topic and its time-zone topic on the Firebase stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FirebasePushSubscriberTest {
    private final TimeZone mZone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(mZone);
    }

    @Test
    public void subscribesThePlatformAndTheZoneTopics() {
        String base = AppSettings.getMicrosite() + "-android";
        // Fetched before subscribing and checked afterwards, so the test relies on this set
        // showing later subscriptions.
        Set<String> topics = FirebaseMessaging.getInstance().getSubscribedTopics();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        new FirebasePushSubscriber().subscribeTopics();
        TimeZone.setDefault(TimeZone.getTimeZone("America/Phoenix"));
        new FirebasePushSubscriber().subscribeTopics();
        assertTrue(topics.toString(), topics.contains(base));
        // The zone topic appends a hyphen and the offset as hhmm with a sign only when negative.
        // Kolkata at +05:30 gives "-0530", and Phoenix at -07:00 gives a double hyphen before
        // "0700".
        assertTrue(topics.toString(), topics.contains(base + "-0530"));
        assertTrue(topics.toString(), topics.contains(base + "--0700"));
    }
}
