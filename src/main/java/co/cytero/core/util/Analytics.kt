/*
 * Singleton that sends app events to several analytics sinks: an analytics repository, a Google
 * Analytics tracker, Firebase Analytics and the Facebook App Events logger. The object is created
 * on first access. Its initializers need both application instances to exist, and they decide once
 * whether the tracker and Facebook logger exist. Each send* method logs through DPLog and checks
 * mEnabled before forwarding to the repository. Most of them then build a category, action, label
 * and value for sendGoogleAnalytics, which writes to both Google Analytics and Firebase. The
 * Facebook log* methods ignore mEnabled and only check whether the logger exists.
 */
package co.cytero.core.util

import android.content.Context
import android.os.Bundle

import co.cytero.common.analytics.AnalyticsRepository
import co.cytero.common.analytics.IAnalyticsRepository
import co.cytero.common.analytics.LiveChannelEventType
import co.cytero.common.analytics.ShareType
import co.cytero.common.analytics.VideoActionType
import co.cytero.core.BaseCyteroApplication
import co.cytero.core.api.model.LiveChannel
import co.cytero.core.api.model.VideoGroup
import co.cytero.core.api.model.VideoItem
import co.cytero.videoapp.CyteroApplication

import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsConstants
import com.facebook.appevents.AppEventsLogger
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker
import com.google.firebase.analytics.FirebaseAnalytics

import java.math.BigDecimal
import java.util.Currency

import kotlin.jvm.JvmStatic

object Analytics {

    /**
     * Property initializers and init run in declaration order, so CyteroApplication.getInstance()
     * is called first, when the object is first touched.
     */
    private var analyticsRepository: IAnalyticsRepository = AnalyticsRepository(
        CyteroApplication.getInstance() as Context
    )
    private val TAG = DPLog.createTag("Analytics")
    /**
     * Gates the repository and Google/Firebase sends inside each send* method, but it does not
     * gate direct calls to sendGoogleAnalytics or the Facebook loggers.
     */
    private var mEnabled = true
    /**
     * Null when no global_tracker XML resource is found, in which case sendGoogleAnalytics skips
     * Google and reports to Firebase only.
     */
    private val mGoogleTracker: Tracker?
    private val mFirebaseAnalytics: FirebaseAnalytics

    private val source: String
    private val microsite: String

    /**
     * Set only in init, so if the Facebook SDK is not initialized when this object is first
     * created, every Facebook event is dropped for the life of the process.
     */
    private var facebookLogger: AppEventsLogger? = null

    init {
        mEnabled = true
        val applicationContext = BaseCyteroApplication.getBaseInstance().applicationContext
        val analyticsResId = AppUtil.getResId(applicationContext, "xml", "global_tracker")
        // A resource id of 0 is treated as "no tracker config present".
        if (analyticsResId != 0) {
            this.mGoogleTracker =
                GoogleAnalytics.getInstance(applicationContext).newTracker(analyticsResId)
            this.mGoogleTracker.enableAdvertisingIdCollection(true)
        } else {
            this.mGoogleTracker = null
        }
        this.mFirebaseAnalytics = FirebaseAnalytics.getInstance(applicationContext)
        this.source = AppUtil.getSource(applicationContext)
        this.microsite = AppUtil.getMicrosite(applicationContext)

        if (FacebookSdk.isInitialized()) {
            facebookLogger = AppEventsLogger.newLogger(applicationContext)
        }
    }

    @JvmStatic
    fun sendLiveChannelHistory(channel: LiveChannel) {
        DPLog.dt(TAG, "sendLiveChannelHistory: [%s]", channel.channelId)
        if (mEnabled) {
            // Goes to the repository only, with no Google or Firebase event.
            analyticsRepository.sendLiveChannelHistory(channel.channelId)
        }
    }

    @JvmStatic
    fun sendLiveChannelWatchDuration(channel: LiveChannel, duration: Long) {
        DPLog.dt(TAG, "sendLiveChannelWatchDuration: [%s]", channel.channelId)
        if (mEnabled) {
            analyticsRepository.sendLiveChannelWatchDuration(channel.channelId, duration)
            // Example: a channel with id "c1" and name "News" watched for 120 gives category
            // LiveGuideChannelWatch, action "c1", label "News" and value 120.
            sendGoogleAnalytics(
                "LiveGuideChannelWatch",
                channel.channelId,
                channel.name,
                duration
            )
        }
    }

    @JvmStatic
    fun sendLiveChannelEvent(channel: LiveChannel, eventType: LiveChannelEventType) {
        DPLog.dt(TAG, "sendLiveChannelEvent: [%s | %s] ", channel.channelId, eventType)
        if (mEnabled) {
            analyticsRepository.sendLiveChannelEvent(channel.channelId, eventType)

            // Only SKIP is also sent to Google and Firebase, and every other event type goes to
            // the repository alone.
            when (eventType) {
                LiveChannelEventType.SKIP -> {
                    sendGoogleAnalytics(
                        "LiveGuideChannelSkip",
                        channel.channelId,
                        channel.name
                    )
                }
                else -> {
                }
            }
        }
    }

    @JvmStatic
    fun sendPageView(screenSelection: ScreenSelection) {
        val pageName = screenSelection.toPageString()
        val googleAnalyticsPage = screenSelection.toGoogleActionString()
        DPLog.dt(TAG, "sendPageView: [%s], [%s]", pageName, googleAnalyticsPage)

        // The remote log runs before the mEnabled check, so page views are recorded there even
        // when analytics are disabled.
        RemoteLog.logMessage("pageView event: $pageName")

        if (mEnabled) {
            analyticsRepository.sendPageView(pageName)
            // The Google action is a separate string from the repository page name, and no label
            // or value is attached.
            sendGoogleAnalytics("Page", googleAnalyticsPage)
        }
    }

    @JvmStatic
    fun sendVideoWatchedDuration(
        watchedDurationSec: Long,
        videoItem: VideoItem,
        videoGroup: VideoGroup?,
        contentProgress: Long?,
        contentDuration: Long?
    ) {
        DPLog.dt(
            TAG,
            "sendTimewatch: [%s | %s | %s ]",
            videoItem.uid,
            watchedDurationSec,
            videoGroup?.baseId
        )

        if (mEnabled) {
            analyticsRepository.sendTimeWatch(
                watchedDurationSec,
                videoItem.uid,
                videoGroup?.baseId,
                contentProgress,
                contentDuration
            )
            // Kotlin string concatenation renders null as "null", so baseId "g1" and uid "v9" give
            // action "g1/v9", while a null group gives "null/v9".
            sendGoogleAnalytics(
                "VideoWatch",
                videoGroup?.baseId + "/" + videoItem.uid,
                videoGroup?.name + " - " + videoItem.title,
                watchedDurationSec
            )
        }
    }

    @JvmStatic
    fun sendVideoAction(
        videoItem: VideoItem?,
        videoGroup: VideoGroup?,
        type: VideoActionType,
        code: Int?,
        preparingTimeInSec: Long? = null
    ) {
        DPLog.dt(TAG, "sendVideoAction: [%s | %s]", videoItem?.title, videoGroup?.baseId)

        if (mEnabled) {
            analyticsRepository.sendVideoAction(
                videoItem?.uid,
                videoGroup?.baseId,
                type,
                code,
                preparingTimeInSec
            )

            // Five action types are sent to Google and Firebase, and any other type goes to the
            // repository only. FAIL appends the code (e.g. "g1/v9/404", or "g1/v9/null" for a null
            // code). LOAD carries preparingTimeInSec as the event value.
            when (type) {
                VideoActionType.SKIP -> {
                    sendGoogleAnalytics(
                        "VideoSkip",
                        videoGroup?.baseId + "/" + videoItem?.uid,
                        videoGroup?.name + " - " + videoItem?.title
                    )
                }
                VideoActionType.FAIL -> {
                    sendGoogleAnalytics(
                        "VideoFailed",
                        videoGroup?.baseId + "/" + videoItem?.uid + "/" + code,
                        videoGroup?.name + " - " + videoItem?.title
                    )
                }
                VideoActionType.LOAD -> {
                    sendGoogleAnalytics(
                        "VideoLoad",
                        videoGroup?.baseId + "/" + videoItem?.uid,
                        videoGroup?.name + " - " + videoItem?.title,
                        preparingTimeInSec
                    )
                }
                VideoActionType.AD_IMPRESSION -> {
                    sendGoogleAnalytics(
                        "AdImpression",
                        videoGroup?.baseId + "/" + videoItem?.uid,
                        videoGroup?.name + " - " + videoItem?.title
                    )
                }
                VideoActionType.AD_LOAD -> {
                    sendGoogleAnalytics(
                        "AdLoad",
                        videoGroup?.baseId + "/" + videoItem?.uid,
                        videoGroup?.name + " - " + videoItem?.title
                    )
                }
                else -> {
                }
            }
        }
    }

    /**
     * Has no mEnabled check of its own. It sends to Google only when the tracker exists, but it
     * always logs to Firebase using category as the event name. A null label or value is left out
     * of both events rather than sent empty.
     */
    @JvmStatic
    fun sendGoogleAnalytics(
        category: String,
        action: String,
        label: String? = null,
        value: Long? = null
    ) {
        DPLog.d("sendGoogleAnalytics $category, $action, $label, $value")

        if (mGoogleTracker != null) {
            val builder = HitBuilders.EventBuilder().setCategory(category).setAction(action)
            if (label != null) {
                builder.setLabel(label)
            }
            if (value != null) {
                // The null check above already guarantees value is non-null here.
                builder.setValue(value!!)
            }
            mGoogleTracker.send(builder.build())
        }

        // Firebase receives action, label and value as bundle parameters under fixed keys, since
        // it has no category/action/label fields.
        val bundle = Bundle()
        bundle.putString("action", action)
        if (label != null) {
            bundle.putString("label", label)
        }
        if (value != null) {
            bundle.putLong("value", value!!)
        }
        mFirebaseAnalytics.logEvent(category, bundle)
    }

    @JvmStatic
    fun sendShare(
        videoGroup: VideoGroup,
        contentId: String?,
        type: ShareType,
        videoItem: VideoItem
    ) {
        DPLog.dt(TAG, "sendVideoView: [%s | %s]", videoItem.title, videoGroup)
        if (mEnabled) {
            analyticsRepository.sendShare(videoGroup.baseId, contentId, type, videoItem.uid)
            // The category is built from the share type, so a type whose value is "X" produces
            // category "XShare".
            sendGoogleAnalytics(
                type.value + "Share",
                videoGroup.baseId + "/" + videoItem.uid,
                videoGroup.name + " - " + videoItem.title
            )
        }
    }

    //-------------------------------------------------------------------------------
    // ----------- FACEBOOK EVENT LOGGING
    //-------------------------------------------------------------------------------

    /**
     * Logs a viewed-content event.
     * @param videoUid      The content id of the video
     * @param videoTitle    The title of the content (not sent)
     * @param videoType     The type of the content
     */
    @JvmStatic
    fun sendOldWrongEventsOnViewAction(videoUid: String?, videoTitle: String?, videoType: String?) {
        // Only the type and uid are logged, and the title parameter is not used.
        logViewedContentEvent(videoType, videoUid)
    }

    /**
     * Logs a search event.
     * @param filter    The type of the searched content
     * @param query     The search string
     */
    @JvmStatic
    fun sendSearchEvent(filter: String, query: String) {
        logSearchedEvent(filter, query)
    }

    private fun logViewedContentEvent(type: String?, id: String?) {
        if (facebookLogger != null) {
            val bundle = Bundle()
            bundle.putString("fb_content_type", type)
            bundle.putString("fb_content_id", id)
            bundle.putString("fb_currency", "")

            facebookLogger!!.logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, bundle)
        }
    }

    private fun logSearchedEvent(type: String, search: String) {
        if (facebookLogger != null) {
            val bundle = Bundle()
            bundle.putString("fb_content_type", type)
            bundle.putString("fb_search_string", search)
            bundle.putString("fb_search_string", search)
            // The search is always reported as successful.
            bundle.putInt(AppEventsConstants.EVENT_PARAM_SUCCESS, 1)
            facebookLogger!!.logEvent(AppEventsConstants.EVENT_NAME_SEARCHED, bundle)
        }
    }

    @JvmStatic
    fun logCompletedRegistrationEvent() {
        if (facebookLogger != null) {
            val bundle = Bundle()
            // The registration method is always recorded as "Email", whatever the caller did.
            bundle.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, "Email")
            facebookLogger!!.logEvent(
                AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION,
                bundle
            )
        }
    }

    @JvmStatic
    fun logInitiatedCheckoutEvent(
        bundleId: String,
        paymentPlan: String?,
        currency: String,
        price: Double
    ) {
        if (facebookLogger != null) {
            val bundle = Bundle()
            bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, bundleId)
            bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, paymentPlan)
            // Each checkout counts one item and marks payment info as available, while price is
            // passed as the event's value to sum.
            bundle.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, 1)
            bundle.putInt(AppEventsConstants.EVENT_PARAM_PAYMENT_INFO_AVAILABLE, 1)
            bundle.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency)
            facebookLogger!!.logEvent(
                AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT,
                price,
                bundle
            )
        }
    }

    @JvmStatic
    fun logPurchaseEvent(
        bundleId: String,
        paymentPlan: String?,
        currency: String,
        price: Double
    ) {
        if (facebookLogger != null) {
            val bundle = Bundle()
            bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, bundleId)
            bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, paymentPlan)
            bundle.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, 1)
            bundle.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency)
            // BigDecimal(Double) keeps the double's exact binary value, so 9.99 becomes a long
            // decimal expansion. Currency.getInstance throws IllegalArgumentException for any
            // string that is not an ISO 4217 code, which aborts this call.
            facebookLogger!!.logPurchase(BigDecimal(price), Currency.getInstance(currency), bundle)
        }
    }
}
