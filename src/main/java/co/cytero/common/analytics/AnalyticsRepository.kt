/*
 * Sends analytics events to a remote API as fire-and-forget RxJava calls. Each method packs its
 * arguments into a Gson-annotated body, or passes the id directly, and tags the request with the
 * source and microsite values read once at construction. The call is subscribed on the IO
 * scheduler, so network work leaves the caller's thread and the method returns at once. Success is
 * ignored, errors are only logged, and the Disposable from each subscribe is not kept.
 */
package co.cytero.common.analytics

import android.content.Context

import co.cytero.common.api.RetrofitInstance
import co.cytero.core.util.AppUtil
import co.cytero.core.util.DPLog
import co.cytero.videoapp.api.CyteroObservablesApi

import com.zinio.zinio.R

import io.reactivex.schedulers.Schedulers

import retrofit2.Retrofit

/**
 * Builds its own Retrofit API proxy, so each instance works on its own without setup calls in any
 * order.
 */
class AnalyticsRepository(context: Context) : IAnalyticsRepository {

    /**
     * Read from resources once here, and only the derived strings are kept, not the Context.
     */
    private val mMicroSite: String = context.getString(R.string.microsite)
    private val mSource: String = AppUtil.getSource(context)
    /**
     * Created once per repository and reused by every send method below.
     */
    private val mRetrofit: Retrofit = RetrofitInstance.getRetrofitInstance()
    private val mCyteroApi: CyteroObservablesApi = mRetrofit.create(CyteroObservablesApi::class.java)

    override fun sendLiveChannelEvent(liveChannelId: String?, eventType: LiveChannelEventType) {
        // The enum is reduced to its event string before it goes into the body.
        mCyteroApi.sendLiveChannelEventAnalytics(mSource, mMicroSite, LiveChannelEventBody(liveChannelId, eventType.event))
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { },
                    { throwable -> DPLog.e(throwable) })

    }

    override fun sendLiveChannelHistory(liveChannelId: String?) {
        // No body wrapper here: the id goes straight to the API call and may be null.
        mCyteroApi.sendLiveChannelHistoryAnalytics(mSource, mMicroSite, liveChannelId)
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { },
                    { throwable -> DPLog.e(throwable) })
    }

    override fun sendLiveChannelWatchDuration(liveChannelId: String, duration: Long) {
        mCyteroApi.sendLiveChannelWatchAnalytics(mSource, mMicroSite, LiveChannelWatchDurationBody(liveChannelId, duration))
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { },
                    { throwable -> DPLog.e(throwable) })
    }

    override fun sendPageView(page: String) {
        mCyteroApi.sendPageViewAnalytics(mSource, mMicroSite, PageViewBody(page))
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { },
                    { throwable -> DPLog.e(throwable) })
    }

    /**
     * The share type is sent as its value string, not as the enum name.
     */
    override fun sendShare(channelId: String, contentId: String?, type: ShareType, videoUid: String) {
        mCyteroApi.sendShareAnalytics(mSource, mMicroSite, ShareBody(channelId, contentId, type.value, videoUid))
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { },
                    { throwable -> DPLog.e(throwable) })
    }

    override fun sendTimeWatch(watchedDurationSec: Long, videoUid: String, channelId: String?, contentProgress: Long?, contentDuration: Long?) {
        // Progress and duration are nullable and are passed on unchanged, null included.
        mCyteroApi.sendTimeWatchAnalytics(mSource, mMicroSite, TimeWatchBody(watchedDurationSec, videoUid, channelId, contentProgress, contentDuration))
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { },
                    { throwable -> DPLog.e(throwable) }
                )
    }

    override fun sendVideoAction(videoUid: String?, channelid: String?, type: VideoActionType, code: Int?, loadTime: Long?) {
        // Code and load time are optional, and the action type is sent as its value string.
        mCyteroApi.sendVideoActionAnalytics(mSource, mMicroSite, VideoActionBody(videoUid, channelid, type.value, code, loadTime))
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { },
                    { throwable -> DPLog.e(throwable) }
                )
    }
}
