/*
 * Presenter for a live event's info screen that loads a channel and video item from the cache
 * using UIDs passed in a Bundle. When the view is created, it pushes the event state, the item
 * details and, for logged-in users, the rating to the view. Rating changes and fetches run as Rx
 * streams observed on the main thread and disposed on detach. Logged-out users are sent to
 * authorization instead. Each time the screen becomes visible, it reports an analytics screen
 * event.
 */
package co.cytero.videoapp.ui.liveevent.info

import android.os.Bundle

import co.cytero.common.cache.ICacheRepository
import co.cytero.common.data.IDataRepository
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.VideoItem
import co.cytero.core.api.model.response.GetRatingResponse
import co.cytero.core.api.model.response.SuccessResponse
import co.cytero.core.util.AnalyticsHelper
import co.cytero.core.util.DPLog
import co.cytero.core.util.Screen
import co.cytero.core.util.ScreenSelection
import co.cytero.videoapp.R
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.data.Session
import co.cytero.videoapp.ui.MainRouter
import co.cytero.videoapp.ui.base.BasePresenter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

import javax.inject.Inject

/**
 * The caller must put both keys in the arguments Bundle, because init reads them unconditionally.
 */
const val KEY_CHANNEL_UID = "KEY_CHANNEL_UID"
const val KEY_VIDEO_ITEM_UID = "KEY_VIDEO_ITEM_UID"

class LiveEventInfoPresenter(val view: ILiveEventInfoView, arguments: Bundle) : BasePresenter<MainRouter>(), ILiveEventInfoPresenter {
    @Inject
    lateinit var dataRepository: IDataRepository
    @Inject
    lateinit var cacheRepository: ICacheRepository

    val videoItem: VideoItem
    val channel: Channel

    init {
        // Injection must run first, since the cache lookups below use the lateinit repository.
        CyteroApplication.getInstance().appComponent.inject(this)

        // The cast throws if the lookup yields null or another type, so both UIDs must resolve to
        // cached objects.
        channel = cacheRepository.getChannelByUid(arguments.getString(KEY_CHANNEL_UID)) as Channel
        videoItem = cacheRepository.getItemByUid(arguments.getString(KEY_VIDEO_ITEM_UID)) as VideoItem
    }

    override fun onViewCreated() {
        super.onViewCreated()
        refreshEventStatus()

        view.refreshInfo(videoItem.moviePoster, videoItem.title, videoItem.description, videoItem.creationDate)

        requestRating()
    }

    private fun refreshEventStatus() {
        var state: String
        var isActive: Boolean = true
        // Ended is checked before liveStarted, so an ended event shows as ended and inactive even
        // if liveStarted is set. Every other case stays active.
        when {
            videoItem.isEventEnded -> {
                isActive = false
                state = resources.getString(R.string.ended)
            }
            videoItem.liveStarted -> state = resources.getString(R.string.now)
            else -> {
                // startLive is parsed as a UTC ISO string in the UTC zone, with the trailing
                // 'Z' matched literally, then shown in the device zone.
                val startTimeString = videoItem.startLive
                // For example, a start of 18:30:00.000 UTC shown on a UTC+2 device reads as 08:30
                // PM.
                val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
                simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")
                try {
                    val startTime = simpleDateFormat.parse(startTimeString)
                    val myFormat = SimpleDateFormat("EEE, MMM d, hh:mm a", Locale.US)
                    myFormat.timeZone = TimeZone.getDefault()
                    state = myFormat.format(startTime)
                } catch (e: Exception) {
                    // A missing start time, or one that fails to parse, leaves the state label empty.
                    DPLog.e(e)
                    state = ""
                }
            }
        }

        view.refreshEventState(state, isActive)
    }

    override fun onPlayClicked() {
        router?.playLiveEvent(videoItem, channel)
    }

    override fun changeRateStatus(rated: Boolean, liked: Boolean) {
        if (Session.getInstance().isLoggedIn) {
            // Success does nothing. On failure, the view is reset to the item's current isRated
            // and isLiked, undoing whatever the user just toggled.
            dataRepository.changeRate(videoItem, rated, liked).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer<SuccessResponse> {
                    }, Consumer<Throwable> {
                        DPLog.e(it)
                        view.refreshRateState(videoItem.isRated, videoItem.isLiked)
                    }).disposeOnDetached()
        } else {
            // A logged-out user's toggle is reverted before authorization is requested.
            view.refreshRateState(videoItem.isRated, videoItem.isLiked)
            router?.authorizationRequested(true)
        }
    }

    private fun requestRating() {
        if (Session.getInstance().isLoggedIn) {
            // No subscribeOn is set, so the work runs on whatever scheduler fillRating uses. The
            // success callback reads the flags from videoItem rather than from the response.
            dataRepository.fillRating(videoItem).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer<GetRatingResponse> {
                        view.refreshRateState(videoItem.isRated, videoItem.isLiked)
                    }, Consumer<Throwable> {
                        DPLog.e(it)
                    }).disposeOnDetached()
        }
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super<BasePresenter>.onVisibilityChanged(visible)
        if (visible) {
            // The analytics event is sent every time the screen becomes visible, not once.
            sendLiveEventInfoScreenEvent(videoItem, channel.channelId)
        }
    }

    private fun sendLiveEventInfoScreenEvent(videoItem: VideoItem, channelId: String) {
        AnalyticsHelper.goingToScreen(ScreenSelection(Screen.LIVE_EVENT_INFO).setVideoItem(videoItem).setBaseUid(channelId))
    }
}
