/*
 * Drives the inactive live event screen from a channel and video item loaded from the cache by the
 * uids in the fragment's arguments. The event's phase is recomputed from the item on every read,
 * so each refresh reflects its current flags. On view creation, the poster, title and state are
 * pushed once. While the screen is shown and the event is still upcoming, a one-second main-thread
 * tick refreshes the countdown until the phase changes. Reaching the started phase hands the item
 * to the router for playback.
 */
package co.cytero.videoapp.ui.liveevent.inactive

import android.os.Bundle

import co.cytero.common.cache.ICacheRepository
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.VideoItem
import co.cytero.core.util.AnalyticsHelper
import co.cytero.core.util.Screen
import co.cytero.core.util.ScreenSelection
import co.cytero.videoapp.R
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.ui.MainRouter
import co.cytero.videoapp.ui.base.BasePresenter
import co.cytero.videoapp.util.FormatUtil

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

import javax.inject.Inject

/**
 * Argument keys shared with the fragment's newInstance, which writes them.
 */
const val KEY_CHANNEL_UID = "KEY_CHANNEL_UID"
const val KEY_VIDEO_ITEM_UID = "KEY_VIDEO_ITEM_UID"

/**
 * Presenter for a live event that cannot be played yet or any more: shows its state, counts down
 * to the start while shown, plays the event once it has started, and shares it.
 */
class LiveEventInactivePresenter(val view: ILiveEventInactiveView, arguments: Bundle) : BasePresenter<MainRouter>(), ILiveEventInactivePresenter {
    @Inject
    lateinit var cacheRepository: ICacheRepository

    val videoItem: VideoItem
    val channel: Channel

    init {
        // Injection must run before the cache repository is read below.
        CyteroApplication.getInstance().appComponent.inject(this)

        // The caller caches the channel and the item before opening this screen.
        channel = cacheRepository.getChannelByUid(arguments.getString(KEY_CHANNEL_UID)) as Channel
        videoItem = cacheRepository.getItemByUid(arguments.getString(KEY_VIDEO_ITEM_UID)) as VideoItem
    }

    /**
     * Ended takes precedence over started, so an item flagged as both is treated as END.
     */
    val eventState: EventState
        get() = when {
            videoItem.isEventEnded -> EventState.END
            videoItem.liveStarted -> EventState.NOW
            else -> EventState.FUTURE
        }

    override fun onViewCreated() {
        super.onViewCreated()
        view.refreshInfo(videoItem.moviePoster, videoItem.title)
        refreshEventState()
    }

    override fun onShown() {
        super.onShown()
        if (eventState == EventState.FUTURE) {
            // takeUntil emits the item that meets the condition before completing, so the tick
            // that sees the event start still refreshes and triggers playback.
            disposeOnHide(Observable.interval(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                    .takeUntil { eventState != EventState.FUTURE }
                    .subscribe { refreshEventState() })
        }
    }

    private fun refreshEventState() {
        when (eventState) {
            EventState.FUTURE -> {
                view.refreshEventState(resources.getString(R.string.live_event_upcoming), true)
                // Clamped at zero, so a start time already passed, or an unparsable one read as 0,
                // shows zero rather than a negative time.
                view.refreshTimer(FormatUtil.formatTimeInMs(Math.max(0, startTime() - System.currentTimeMillis())))
            }
            EventState.NOW -> {
                view.refreshEventState(resources.getString(R.string.now), false)
                // When router is null, playback is skipped.
                router?.playLiveEvent(videoItem, channel)
            }
            EventState.END -> view.refreshEventState(resources.getString(R.string.ended), false)
        }
    }

    /**
     * The server's start time (UTC) in ms; 0 when it is missing or in another format.
     */
    private fun startTime(): Long {
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
        format.timeZone = TimeZone.getTimeZone("UTC")
        return try {
            format.parse(videoItem.startLive).time
        } catch (e: Exception) {
            0
        }
    }

    override fun onShareClicked() {
        router?.shareMovie(videoItem, channel)
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super<BasePresenter>.onVisibilityChanged(visible)
        // The started phase logs no screen view here.
        if (visible && eventState != EventState.NOW) {
            val screen = if (eventState == EventState.FUTURE) Screen.LIVE_EVENT_FUTURE else Screen.LIVE_EVENT_END
            AnalyticsHelper.goingToScreen(ScreenSelection(screen).setVideoItem(videoItem).setBaseUid(channel.channelId))
        }
    }
}
