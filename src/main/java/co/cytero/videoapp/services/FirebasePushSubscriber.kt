/*
 * Subscribes the device to two Firebase Messaging topics built from the build flavor, microsite
 * and device time zone. The result of each subscription is only logged and is not returned to the
 * caller.
 */
package co.cytero.videoapp.services

import co.cytero.core.util.DPLog
import co.cytero.videoapp.BuildConfig
import co.cytero.videoapp.util.AppSettings

import com.google.firebase.messaging.FirebaseMessaging

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Platform segment placed in every topic name.
 */
const val PLATFORM = "android"

/**
 * This class is controlling all push notifications subscription related logic
 */
class FirebasePushSubscriber {

    fun subscribeTopics() {
        // Only the "staging" flavor adds a prefix; every other flavor gets none.
        val build_flavor = if (BuildConfig.FLAVOR.equals("staging")) "staging-" else ""
        val microsite = AppSettings.getMicrosite()

        // hack to get time offset
        val formatter = SimpleDateFormat("Z", Locale.getDefault())
        // The "Z" pattern formats the zone offset as a sign plus four digits, such as "+0200" or
        // "-0500".
        val timeOffset = formatter.format(Date())

        val urban_topic = build_flavor + microsite + "-" + PLATFORM
        // Only "+" is removed, so with microsite "demo" on staging, "+0200" yields
        // "staging-demo-android-0200" and "-0500" yields "staging-demo-android--0500".
        val urban_topic_zone = build_flavor + microsite + "-" + PLATFORM + "-" + timeOffset.replace("+", "")

        // subscribe for topic
        subscribeTopic(urban_topic)
        subscribeTopic(urban_topic_zone)
    }

    private fun subscribeTopic(topic: String) {
        // A failed task is logged by both listeners: once from the completion check and once with
        // the exception.
        FirebaseMessaging.getInstance().subscribeToTopic(topic).addOnCompleteListener {
            if (it.isSuccessful) {
                DPLog.d("App is subscribed on the topic: $topic")
            } else {
                DPLog.d("Push subscription failed on subscribe to the topic $topic")
            }
        }.addOnFailureListener { exp ->
            DPLog.e(exp, "Push subscription failed on subscribe to the topic $topic")
        }
    }
}
