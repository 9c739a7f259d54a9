/*
 * Receives Firebase push messages and turns each one into a system notification that relaunches
 * the app. The app's own launch intent is built with flags that bring its task forward, and every
 * key/value pair from the message data is copied in as an extra. The intent is then wrapped in a
 * one-shot PendingIntent and attached to a notification on the "Default" channel. On Android O and
 * later, that channel is created before posting. A new token is only logged.
 */
package co.cytero.videoapp.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.support.v4.app.NotificationCompat
import android.support.v4.content.ContextCompat

import co.cytero.core.util.DPLog
import co.cytero.videoapp.R

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class CyteroFirebaseMessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String?) {
        super.onNewToken(token)

        DPLog.d("OnNewFirebaseToken: $token")
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        super.onMessageReceived(remoteMessage)

        // A null message produces no notification.
        remoteMessage?.let {
            super.onMessageReceived(it)
            DPLog.d("msg", "On firebase message received: $it")
            val data = it.data // get custom data

            // The launch intent of this package starts the app's launcher activity.
            val closeAppIntent = packageManager.getLaunchIntentForPackage(packageName)
            closeAppIntent.addCategory(Intent.CATEGORY_LAUNCHER)
            // NEW_TASK is needed to start an activity from a service context, and
            // RESET_TASK_IF_NEEDED brings an existing task to the front.
            closeAppIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED

            data?.let {
                addCustomDataAsExtras(it, closeAppIntent)
            }

            // Request code 0 is shared by all messages; each message puts its own extras into the
            // pending intent.
            val pendingIntent = PendingIntent.getActivity(this, 0, closeAppIntent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT)

            // The channel id "Default" must match the channel created below for the notification
            // to show on Android O and later. If the message has no notification title, the app
            // name is used instead.
            val notificationBuilder = NotificationCompat.Builder(this, "Default")
                    .setSmallIcon(R.drawable.pw_notification) //a resource for your custom small icon
                    .setContentTitle(it.notification?.title ?: getString(R.string.app_name)) //the "title" value you sent in your notification
                    .setContentText(it.notification?.body) //ditto

                    .setAutoCancel(true)  //dismisses the notification on click
                    .setColor(ContextCompat.getColor(this, R.color.accent1))
                    .setContentIntent(pendingIntent)

            val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager

            // Notification channels exist only from Android O, and creating one with an id that
            // already exists does not add a second channel.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(NotificationChannel("Default", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT))
            }

            val notification = notificationBuilder.build()
            // The fixed id 0 means each new message replaces the notification currently shown
            // instead of adding another.
            notificationManager.notify(0 /* ID of notification */, notification)
        }
    }


    /**
     * Copies every entry of the message data into the intent as a String extra under the same key,
     * so the launched activity can read it from getIntent().
     */
    private fun addCustomDataAsExtras(customData: Map<String, String>, launchIntent: Intent) {
        DPLog.dt("Custom data: [%s]", customData.toString())

        val customDataKeys = customData.keys
        for (key in customDataKeys) {
            launchIntent.putExtra(key, customData[key])
        }
    }
}
