/*
 * Declares the analytics events the app can report, so callers depend on this contract rather than
 * on a concrete sender. Every method returns Unit, so callers get no signal of success or failure.
 */
package co.cytero.common.analytics

interface IAnalyticsRepository {
    fun sendLiveChannelEvent(liveChannelId: String?, eventType: LiveChannelEventType)

    fun sendLiveChannelHistory(liveChannelId: String?)

    fun sendLiveChannelWatchDuration(liveChannelId: String, duration: Long)

    fun sendPageView(page: String)

    fun sendShare(channelId: String, contentId: String?, type: ShareType, videoUid: String)

    /**
     * Watched time is in seconds, as the parameter name gives; the other durations carry no unit
     * here.
     */
    fun sendTimeWatch(watchedDurationSec: Long, videoUid: String, channelId: String?, contentProgress: Long?, contentDuration: Long?)

    fun sendVideoAction(videoUid: String?,
                        channelid: String?,
                        type: VideoActionType,
                        code: Int?,
                        loadTime: Long?)
}
