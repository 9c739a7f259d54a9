/*
 * Acts as the app's single data layer, turning calls to the remote API into RxJava streams and
 * reading from or writing to the cache repository around them. Simple calls are passed straight
 * through, sometimes moved onto the IO scheduler. Movies, series episodes and channel item lists
 * are first looked up in the cache, and network results are written back. Channel lists are paged:
 * a per-channel loading state stops overlapping requests, and its change events drive
 * onChannelItemsLoaded, which re-reads the cache after each page arrives.
 */
package co.cytero.common.data

import android.content.Context

import co.cytero.common.api.RetrofitInstance
import co.cytero.common.cache.ICacheRepository
import co.cytero.common.utils.Optional
import co.cytero.core.api.model.CategoryContent
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.ClientInfo
import co.cytero.core.api.model.Consumer
import co.cytero.core.api.model.Moment
import co.cytero.core.api.model.Subscription
import co.cytero.core.api.model.VideoItem
import co.cytero.core.api.model.VideoItems
import co.cytero.core.api.model.request.GifRequest
import co.cytero.core.api.model.request.LoginRequest
import co.cytero.core.api.model.request.ReceiptRequest
import co.cytero.core.api.model.request.ResetPasswordRequest
import co.cytero.core.api.model.request.SignupRequest
import co.cytero.core.api.model.request.UnsubscribeRequest
import co.cytero.core.api.model.response.GetEpgResponse
import co.cytero.core.api.model.response.GetRatingResponse
import co.cytero.core.api.model.response.GifResponse
import co.cytero.core.api.model.response.IVideosResponse
import co.cytero.core.api.model.response.IdResponse
import co.cytero.core.api.model.response.LoginResponse
import co.cytero.core.api.model.response.PurchasedBundlesResponse
import co.cytero.core.api.model.response.ResetPasswordResponse
import co.cytero.core.api.model.response.ShortenUrlResponse
import co.cytero.core.api.model.response.SubscribeResponse
import co.cytero.core.api.model.response.SuccessResponse
import co.cytero.core.api.model.response.CyteroUrlResponse
import co.cytero.core.db.model.DbChannelDetails
import co.cytero.core.util.AppUtil
import co.cytero.core.util.DPLog
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.api.CyteroObservablesApi
import co.cytero.videoapp.data.Session
import co.cytero.videoapp.ui.userinfo.edit.details.Gender
import co.cytero.videoapp.util.AppSettings
import co.cytero.videoapp.util.DateUtils

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.zinio.zinio.R

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

import java.util.Calendar
import java.util.concurrent.TimeUnit

import kotlin.math.ceil

import retrofit2.Retrofit

/**
 * Needs a Context only in init, to read the microsite string and source; the Context itself is not
 * kept.
 */
class DataRepository(
    private val mCacheRepository: ICacheRepository,
    context: Context
) : IDataRepository {

    private val mCannelsItemsLoadingState: LoadingItemsState = LoadingItemsState()
    /**
     * Microsite read from resources and sent with most calls here; the channel paging loaders read
     * it from AppSettings instead.
     */
    private val mMicroSite: String
    private val mRetrofit: Retrofit
    private val mCyteroApi: CyteroObservablesApi
    private val mSource: String

    init {
        mMicroSite = context.getString(R.string.microsite)
        mSource = AppUtil.getSource(context)
        mRetrofit = RetrofitInstance.getRetrofitInstance()
        mCyteroApi = mRetrofit.create(CyteroObservablesApi::class.java)
    }

    override fun getMovie(uid: String): Observable<VideoItem> {
        val videoItem = mCacheRepository.getItemByUid(uid)
        // A cached item counts as a hit only when it already holds movieData; items cached without
        // it, for example from a channel list, still trigger a network fetch.
        return if (videoItem?.movieData != null) {
            Observable.just(videoItem)
        } else mCyteroApi
            .getMovie(mMicroSite, uid)
            .filter { it.video != null }
            .map { movie ->
                val video = movie.video!!
                // Detaches the video from the movie before the movie is stored in the video's
                // movieData, so the result links one way only, from video to movie. Responses with
                // no video were filtered out above, so the stream then completes without emitting.
                movie.video = null
                video.movieData = movie
                video
            }
            .doOnNext { mCacheRepository.putItem(it) }
    }

    override fun getSeries(uid: String): Observable<VideoItem> {
        return mCyteroApi
            .getSeries(mMicroSite, uid)
            .map { VideoItem.fromSeries(it) }
            .doOnNext { mCacheRepository.putItem(it) }
    }

    /**
     * When rated is true the like or dislike is sent, otherwise the rating is removed. The passed
     * item is updated in place only if the server reports success.
     */
    override fun changeRate(videoItem: VideoItem, rated: Boolean, liked: Boolean): Observable<SuccessResponse> {
        return if (rated) {
            mCyteroApi
                .rate(videoItem.uid, Session.getInstance().userId, RateBody(liked))
                .doOnNext { successResponse ->
                    if (successResponse.isSuccess) videoItem.setIsLiked(liked)
                }
        } else {
            mCyteroApi
                .unrate(videoItem.uid, Session.getInstance().userId)
                .doOnNext { successResponse ->
                    if (successResponse.isSuccess) videoItem.setIsLiked(null)
                }
        }
    }

    override fun fillRating(videoItem: VideoItem): Observable<GetRatingResponse> =
        mCyteroApi
            .getRating(videoItem.uid, Session.getInstance().userId)
            .doOnNext {
                // A rating that is not found clears the liked state to null instead of leaving an
                // earlier value.
                videoItem.setIsLiked(if (it.isFound) it.isLiked else null)
            }


    override fun getVideoUrl(uid: String): Observable<CyteroUrlResponse> {
        return mCyteroApi.getCyteroVideoUrl(mMicroSite, uid)
    }

    override fun getVideoByGuid(uid: String): Observable<VideoItem> {
        return mCyteroApi.getVideoByGuid(mMicroSite, uid)
    }


    /**
     * Emits true once the advertising ID and limit-tracking flag are stored in Session.
     */
    override fun receiveStartInfo(): Single<Boolean> {
        return Single
            .fromCallable {
                // This lookup blocks, which is why the whole chain is subscribed on the IO
                // scheduler below.
                val info = AdvertisingIdClient.getAdvertisingIdInfo(CyteroApplication.getInstance())
                // A null info and any error (through onErrorReturn) both give an empty ID with
                // limit tracking on, so the Single never fails.
                if (info == null) {
                    android.util.Pair("", true)
                } else {
                    android.util.Pair(info.id, info.isLimitAdTrackingEnabled)
                }
            }
            .onErrorReturn { android.util.Pair("", true) }
            .map {
                Session.getInstance().gaid = it.first
                Session.getInstance().isLimitAdTracking = it.second
                true
            }
            .subscribeOn(Schedulers.io())
    }

    override fun login(username: String, password: String): Observable<LoginResponse> {
        return mCyteroApi.login(LoginRequest(username, password))
    }

    /**
     * Unlike login, this stores the returned user in Session as a side effect.
     */
    override fun signUp(email: String, password: String): Observable<LoginResponse> {
        return mCyteroApi
            .signUp(SignupRequest(email, password))
            .doOnNext { Session.getInstance().userInfo = it.user }
    }

    override fun checkUser(): Observable<Any> {
        return mCyteroApi
            .checkUser()
    }

    override fun shortenUrl(url: String): Observable<ShortenUrlResponse> {
        return mCyteroApi.shortenUrl(url)
    }

    override fun createGif(videoUid: String, timeMarker: Long): Observable<GifResponse> {
        // Delays in seconds before each retry; the error is rethrown once they run out
        val backoff = arrayListOf(15, 5, 5, 5)
        // The range emits indexes 0 to 4 and is zipped one to one with failures. Failures 1 to 4
        // wait 15, 5, 5 and 5 seconds, so there are at most five attempts over 30 seconds of
        // waiting.
        val range = Observable.range(0, backoff.size + 1)
        return mCyteroApi
            .createGif(videoUid, GifRequest(timeMarker))
            .retryWhen { attempts ->
                attempts.zipWith(range, BiFunction { throwable, index ->
                    if (index == backoff.size) {
                        // Throwing inside the zip function ends retryWhen with the last error, and
                        // that error reaches the subscriber.
                        throw throwable
                    } else {
                        backoff[index]
                    }
                }).flatMap {
                    // Each timer emission resubscribes to createGif.
                    Observable.timer(it.toLong(), TimeUnit.SECONDS)
                }
            }
    }

    override fun resetPassword(email: String): Observable<ResetPasswordResponse> {
        return mCyteroApi.resetPassword(ResetPasswordRequest(email))
    }

    override fun changeEmail(email: String, password: String): Observable<ChangeEmailResponse> {
        return mCyteroApi.changeEmail(ChangeEmailBody(email, password))
            .subscribeOn(Schedulers.io())
    }

    override fun changePassword(currentPassword: String, newPassword: String): Observable<ChangePasswordResponse> {
        return mCyteroApi.changePassword(ChangePasswordBody(currentPassword, newPassword))
            .subscribeOn(Schedulers.io())
    }

    override fun changeUserDetailsDetails(
        firstName: String,
        lastName: String,
        gender: Gender,
        dateOfBirth: Calendar?
    ): Observable<ChangeUserDetailsResponse> {

        // A null birth date sends a null year. Otherwise the date is formatted and parsed as an
        // Int, so the format must give only digits or toInt throws.
        val dateYear = dateOfBirth?.let { DateUtils.USER_DETAILS_DATE_FORMAT.format(it.timeInMillis).toInt() }

        return mCyteroApi.changeUserDetails(
            ChangeUserDetailsBody(firstName, lastName, gender.apiValue, dateYear)
        )
            .subscribeOn(Schedulers.io())
    }

    override fun subscribe(receiptRequest: ReceiptRequest): Observable<SubscribeResponse> {
        return mCyteroApi.subscribe(receiptRequest)
            .subscribeOn(Schedulers.io())
    }

    override fun unsubscribe(purchaseId: String): Observable<Any> {
        return mCyteroApi.unsubscribe(UnsubscribeRequest(purchaseId))
            .subscribeOn(Schedulers.io())
    }

    override fun getPurchasedBundles(): Observable<PurchasedBundlesResponse> {
        return mCyteroApi.getPurchasedBundles()
            .subscribeOn(Schedulers.io())
    }

    override fun getNonPurchasedSubscriptions(coupon: String?): Observable<ArrayList<Subscription>> {
        // Null and "" both select the request without a coupon.
        return if (coupon.isNullOrEmpty()) {
            mCyteroApi.getNonPurchasedSubscriptions()
        } else {
            mCyteroApi.getNonPurchasedSubscriptionsForCoupon(coupon)
        }
            .map { ArrayList(it) }
            .subscribeOn(Schedulers.io())
    }

    override fun getVideo(videoUid: String): Observable<VideoItem> {
        return mCyteroApi.getVideo(mMicroSite, videoUid)
            .subscribeOn(Schedulers.io())
            .doOnNext { mCacheRepository.putItem(it) }
    }

    override fun getSeriesEpisodes(seriesUid: String): Observable<Array<Array<VideoItem>>> {
        val seasonsEpisodes = mCacheRepository.getSeriesEpisodes(seriesUid)
        // A cache hit is returned as stored. Titles were already prefixed when it was cached, so
        // they are not prefixed again.
        if (seasonsEpisodes != null) {
            return Observable.just(seasonsEpisodes)
        }
        return mCyteroApi
            .getEpisodes(mMicroSite, seriesUid)
            .map { episodesWithSeasons ->
                episodesWithSeasons.filterNotNull().map { episodeList ->
                    val seasonEpisodes = episodeList
                        .filterNotNull()
                        .mapIndexed { index, videoItem ->
                            val episodeNumber = (videoItem.episodeData?.episode
                                ?: index + 1).toString()
                            // Uses the episode number from episodeData, or else the 1-based
                            // position in the season after nulls are dropped. For example, a
                            // second item with no episodeData titled "Pilot" becomes "E2. Pilot".
                            // The title is changed on the item itself.
                            videoItem.title = "E$episodeNumber. ${videoItem.title}"
                            videoItem
                        }.toTypedArray()
                    seasonEpisodes
                }.toTypedArray()
            }
            .map { data ->
                mCacheRepository.putSeriesEpisodes(seriesUid, data)
                // Caches the prefixed seasons so later calls take the early return above.
                data
            }
    }

    override fun loadEpg(assetId: String): Observable<GetEpgResponse> {
        return mCyteroApi.loadEpg(mMicroSite, assetId)
            .subscribeOn(Schedulers.io())
    }

    override fun onChannelItemsLoaded(ch: Channel): Observable<ArrayList<VideoItem>> {
        // The change stream is subscribed first, then the just(ch) emission makes the cache check
        // (which may start a load) run once right away. After that it runs again each time the
        // loading state for this channel changes.
        return Observable.merge(
            mCannelsItemsLoadingState.onItemChanged(ch.channelId),
            Observable.just(ch)
        )
            .map { Optional<ArrayList<VideoItem>>(mCacheRepository.getChannelsItems(ch.channelId)) }
            .doOnNext { data ->
                if (data.isEmpty) {
                    // Safe to call on every empty emission, since loadMoreChannelItemsIfNeeded
                    // starts a request only when the channel is in DEF or IDLE state.
                    loadMoreChannelItemsIfNeeded(ch)
                }
            }
            .filter { !it.isEmpty }
            .map { it.get()!! }
    }

    /**
     * Page index is ceil(currentSize / 20) with 20 items per page. For example, 0 cached items ask
     * for page 0, 20 ask for page 1 and 25 ask for page 2.
     */
    private fun loadDynamicChannelsItems(ch: Channel, currentSize: Int): Observable<out IVideosResponse<*>> {
        return mCyteroApi.getDynamicVideoItems(
            AppSettings.getMicrosite(),
            ch.dynamicType,
            ch.dynamicVideoType,
            ceil(currentSize.toDouble() / 20).toInt(),
            20)
    }
    /**
     * Picks the endpoint from contentType. Any value other than the three listed, including
     * unknown ones, falls through to the generic videos call. Paging works as in
     * loadDynamicChannelsItems.
     */
    private fun loadDefaultChannelsItems(ch: Channel, currentSize: Int): Observable<out IVideosResponse<*>> {
        return when (ch.contentType) {
            "liveEvents" -> loadLiveEvents(ch.channelId, currentSize)
            "movies" -> mCyteroApi.getChannelsMovies(
                AppSettings.getMicrosite(),
                ch.channelId,
                ceil(currentSize.toDouble() / 20).toInt(),
                20
            )
            "series" -> mCyteroApi.getChannelsSeries(
                AppSettings.getMicrosite(),
                ch.channelId,
                ceil(currentSize.toDouble() / 20).toInt(),
                20)
            else -> mCyteroApi.getVideos(
                AppSettings.getMicrosite(),
                ch.channelId,
                ceil(currentSize.toDouble() / 20).toInt(),
                20
            )
        }
    }
    override fun loadLiveEvents(channelId: String, currentSize: Int): Observable<VideoItems> {
        return mCyteroApi.getLiveEvents(
            AppSettings.getMicrosite(),
            channelId,
            ceil(currentSize.toDouble() / 20).toInt(),
            20)
    }

    /**
     * Synchronized with the two callbacks below, so checking the state and marking it as loading
     * happen together, and two callers cannot both start a request for one channel.
     */
    @Synchronized override fun loadMoreChannelItemsIfNeeded(channel: Channel) {
        val channelId = channel.channelId
        // Every other state, such as a load already running, only logs and returns.
        when (val state = mCannelsItemsLoadingState.getState(channelId)) {
            LoadingItemsState.State.DEF,
            LoadingItemsState.State.IDLE -> {
                DPLog.d("Load more needed for: ${channel.channelId}")
                // Marked as loading before the request is built, so any call made before the
                // callback runs sees the new state and skips.
                mCannelsItemsLoadingState.onLoadingStart(channelId)
                // The number of items already cached picks the next page; a channel with no cache
                // entry starts from 0.
                val currentSize = mCacheRepository.getChannelsItems(channel.channelId)?.size ?: 0

                (if (channel.isDynamic) {
                    loadDynamicChannelsItems(channel, currentSize)
                } else {
                    loadDefaultChannelsItems(channel, currentSize)

                })
                    .subscribe({ response ->
                        onMoreLoaded(channel, response)
                    }, {
                        onLoadingError(channel, it)
                    })
            }
            else -> DPLog.d("Loading does not required: ${channel.channelId}, state:$state")
        }
    }

    /**
     * Also synchronized, so cache writes and state changes do not interleave with a new load
     * check.
     */
    @Synchronized private fun onMoreLoaded(channel: Channel, response: IVideosResponse<*>) {
        @Suppress("UNCHECKED_CAST")
        val items = response.receivedItems() as ArrayList<VideoItem>?
        if (items != null) {
            // Tags each new item with its channel before it goes into the cache.
            items.forEach { it.channel = channel }
            // Appends to the channel's cached list rather than replacing it, so pages add up.
            mCacheRepository.addChannelsItems(channel.channelId, items)
        }

        // Runs after the cache write, so listeners of the state change in onChannelItemsLoaded
        // read the new items. A null item list still updates the state with the response.
        mCannelsItemsLoadingState.onLoadingDone(channel.channelId, response)
    }

    @Synchronized private fun onLoadingError(channel: Channel, throwable: Throwable) {
        // Records the error in the loading state; what state it leads to is decided in
        // LoadingItemsState.
        mCannelsItemsLoadingState.onLoadingError(channel.channelId, throwable)
    }

    override fun addMoment(
        videoUid: String,
        userId: String?,
        timeMarker: Long,
        tag: String
    ): Observable<IdResponse> {
        return mCyteroApi.addMoment(videoUid, userId, AddMomentBody(timeMarker, tag))
    }

    override fun getMoments(assetId: String): Observable<List<Moment>> {
        // Flattens the response: each item's moments become separate Moment objects that carry
        // that item's timemarker. For example, two items with 3 and 1 moments give a list of 4.
        return mCyteroApi.getMoments(assetId)
            .map { data ->
                val result = mutableListOf<Moment>()
                data.forEach { item ->
                    val timemarker = item.timemarker
                    item.moments.forEach { moment ->
                        result.add(
                            Moment(moment, timemarker)
                        )
                    }
                }
                result
            }
    }

    override fun getConsumer(): Observable<Consumer> {
        return mCyteroApi.getConsumer(mMicroSite)
    }

    override fun getCategoryContent(categoryId: String): Observable<CategoryContent> {
        // fillFeaturedVideos runs on each emitted content before subscribers see it.
        return mCyteroApi.getCategoryContent(categoryId, true)
            .doOnNext { it.fillFeaturedVideos() }
    }

    override fun getDirectoryChannels(directoryId: String): Observable<List<Channel>> {
        // Null entries are dropped before saving and caching.
        return mCyteroApi.getDirectoryChannels(mMicroSite, directoryId)
            .map { it.filterNotNull() }
            .doOnNext { channels ->
                val db = CyteroApplication.getInstance().db
                // The database work runs on the IO thread, because subscribeOn below also applies
                // to these upstream doOnNext steps.
                val channelDetailsDao = db.channelDetailsDao()
                // Empties the whole channel-details table before inserting, so after each call the
                // table holds only this directory's channels.
                channelDetailsDao.deleteAll()
                channels.forEach {
                    channelDetailsDao.insert(DbChannelDetails(it))
                }
            }
            .doOnNext { mCacheRepository.putDirectoryChannels(directoryId, it) }
            .subscribeOn(Schedulers.io())
    }

    override fun getChannelDetails(channelId: String): Observable<Channel> {
        return mCyteroApi.getChannelDetails(mMicroSite, channelId)
            .doOnNext { mCacheRepository.putItem(it) }
    }

    override fun getClientInfo(): Observable<ClientInfo> {
        return mCyteroApi.getClientInfo()
    }

}
