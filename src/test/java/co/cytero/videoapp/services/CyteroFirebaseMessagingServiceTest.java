/*
 * Checks that CyteroFirebaseMessagingService turns a push message into a notification. The service
 * is created through Robolectric and fed RemoteMessages built from a Bundle. The posted
 * notification is read back from the shadow NotificationManager at id 0: its texts and the intent
 * saved in its content PendingIntent. A second message is then checked to replace the first at the
 * same id and to carry its own videoId.
 */
package co.cytero.videoapp.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A push message becomes a notification that opens the launcher with the message data as extras. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CyteroFirebaseMessagingServiceTest {

    @Test
    public void messageBecomesNotificationOpeningTheApp() {
        // Built through Robolectric so the service has a context and can reach the notification
        // manager.
        CyteroFirebaseMessagingService service = Robolectric.buildService(CyteroFirebaseMessagingService.class).create().get();
        Bundle bundle = new Bundle();
        // RemoteMessage reads its notification body from this bundle key, while "videoId" travels
        // as plain message data.
        bundle.putString("gcm.notification.body", "New episode");
        bundle.putString("videoId", "v1");
        service.onMessageReceived(new RemoteMessage(bundle));

        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is expected under id 0.
        Notification notification = shadowOf(manager).getNotification(0);
        // no title in the message: the app's name stands in
        assertEquals("Cytero", shadowOf(notification).getContentTitle().toString());
        assertEquals("New episode", shadowOf(notification).getContentText().toString());
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        // The intent targets SplashActivity by class name, and the message data rides along as
        // extras.
        assertEquals("co.cytero.videoapp.SplashActivity", intent.getComponent().getClassName());
        assertEquals("v1", intent.getStringExtra("videoId"));

        // a second message's notification opens its own video
        bundle.putString("videoId", "v2");
        service.onMessageReceived(new RemoteMessage(bundle));
        // Still id 0, so the second notification replaced the first; its intent must carry "v2",
        // not the earlier "v1".
        notification = shadowOf(manager).getNotification(0);
        assertEquals("v2", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("videoId"));
    }
}
