/*
 * Tracks the live channel selected in the EPG and derives streams from it: the current programme
 * entry, a clock ticking once per second, and channel changes filtered by channel id. The streams
 * only run between onShown and onHide, which share one composite of subscriptions. When the
 * selected channel's entry changes, a timer re-emits the channel just after that entry's stop time
 * so the next entry is read. Channel changes also drive analytics: a history event when logged in,
 * then a watch-duration or skip event for the channel being left, timed from
 * handleChannelPreparedEvent.
 */
package co.cytero.videoapp.ui.fragment.epg

import co.cytero.common.analytics.LiveChannelEventType
import co.cytero.core.api.model.LiveChannel
import co.cytero.core.api.model.LiveChannel.IntervalEntry
import co.cytero.core.util.Analytics
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.data.Session
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit

class EpgStateHandler {
    private var watchedLiveChannel: LiveChannel? = null
    private var shownDisposables: CompositeDisposable? = null
    /**
     * Stays -1 until setSelectedLiveChannel is first called.
     */
    var selectedPosition: Int = -1
        private set
    private val selectedLiveChannel = BehaviorSubject.create<LiveChannel>()
    private var currentEntry: BehaviorSubject<IntervalEntry> = BehaviorSubject.create()
    /**
     * Seeded with the construction time so subscribers get a value before the first one-second
     * tick.
     */
    private var currentTimeSubject: BehaviorSubject<Long> = BehaviorSubject.createDefault(System.currentTimeMillis())
    private var lastSelectionTime: Long = -1
    /**
     * Reset to -1 on each channel change, meaning the new channel has not reported prepared yet; a
     * report made in that state becomes a skip.
     */
    private var lastPreparedTime: Long = -1
    private var refreshEntryDisposable: Disposable? = null

    init {
        CyteroApplication.getInstance().appComponent.inject(this)
    }

    fun onCurrentEntryChanged(): Observable<IntervalEntry> {
        return currentEntry.distinctUntilChanged()
    }

    fun onCurrentTimeSubjectChanged(): Observable<Long> {
        return currentTimeSubject.subscribeOn(Schedulers.computation())
    }

    fun getSelectedLiveChannel(): LiveChannel? {
        return selectedLiveChannel.value
    }

    fun setSelectedLiveChannel(liveChannel: LiveChannel, position: Int) {
        selectedPosition = position
        selectedLiveChannel.onNext(liveChannel)
    }

    fun onShown() {
        // Everything added here, including entry refresh timers, is disposed together by onHide.
        shownDisposables = CompositeDisposable()
        shownDisposables?.add(selectedLiveChannel
                .map { it.currentEntry }
                .distinctUntilChanged()
                .subscribe {
                    sheduleEntryRefresher(it)
                    currentEntry.onNext(it)
                })

        shownDisposables?.add(onSelectedChannelChanged()
                .observeOn(Schedulers.io())
                .subscribe {
                    sendLiveChannelViewAnalyticEvent(it)
                    // Runs before watchedLiveChannel is replaced, so the report concerns the
                    // channel being left.
                    sendLiveChannelAnalyticsEventByDuration()
                    lastSelectionTime = System.currentTimeMillis()
                    lastPreparedTime = -1
                    watchedLiveChannel = it
                })

        shownDisposables?.add(Flowable
                .interval(1, TimeUnit.SECONDS)
                .map { System.currentTimeMillis() }
                .subscribe { currentTimeSubject.onNext(it) })
    }

    fun onHide() {
        shownDisposables?.dispose()
        sendLiveChannelAnalyticsEventByDuration()
    }

    // Re-emits the selected channel right after the current entry ends so the next entry gets picked up
    private fun sheduleEntryRefresher(intervalEntry: IntervalEntry) {
        // Keeps one pending refresh at a time by cancelling the previous entry's timer.
        refreshEntryDisposable?.dispose()
        // Example: stopTime 10,000 ms and now 9,000 ms give a delay of 1,001 ms, one millisecond
        // past the entry's end.
        val disposable = Observable.timer(intervalEntry.stopTime + 1 - System.currentTimeMillis(), TimeUnit.MILLISECONDS)
                .subscribe{
                    // The same channel passes the channelId filter of onSelectedChannelChanged
                    // unchanged, so only the entry mapping in onShown reacts, not analytics.
                    selectedLiveChannel.onNext(selectedLiveChannel.value!!)
                }

        shownDisposables?.add(disposable)
        refreshEntryDisposable = disposable
    }

    private fun sendLiveChannelViewAnalyticEvent(liveChannel: LiveChannel) {
        val session = Session.getInstance()
        if (session.isLoggedIn)
            Analytics.sendLiveChannelHistory(liveChannel)
    }

    private fun sendLiveChannelAnalyticsEventByDuration() {
        val watchedLiveChannel = this.watchedLiveChannel
        if (watchedLiveChannel != null && lastSelectionTime != -1L) {
            // Measured from the prepared time in whole seconds, e.g. prepared 7,400 ms ago gives
            // 7.
            val duration = (System.currentTimeMillis() - lastPreparedTime) / 1000

            // Under 5 seconds, or never prepared, counts as a skip.
            if (lastPreparedTime != -1L && duration >= 5)
                Analytics.sendLiveChannelWatchDuration(watchedLiveChannel, duration)
            else
                Analytics.sendLiveChannelEvent(watchedLiveChannel, LiveChannelEventType.SKIP)
        }

        // Cleared so the same viewing is reported once, whether by a channel change or by onHide.
        this.watchedLiveChannel = null
    }

    fun onSelectedChannelChanged(): Observable<LiveChannel> {
        return selectedLiveChannel
                .distinctUntilChanged { liveChannel, liveChannel2 -> liveChannel.channelId.equals(liveChannel2.channelId) }
                .subscribeOn(Schedulers.io())
    }

    fun handleChannelPreparedEvent() {
        lastPreparedTime = System.currentTimeMillis()
    }
}
