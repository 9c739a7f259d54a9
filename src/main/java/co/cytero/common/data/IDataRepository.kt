/*
 * Declares the data-access contract for accounts, videos and series, playback URLs, subscriptions,
 * ratings, moments, EPG and channel listings. All calls but two hand back an RxJava Observable, so
 * results and errors reach callers through the stream. The two exceptions are receiveStartInfo,
 * which returns a Single, and loadMoreChannelItemsIfNeeded, which returns nothing. PrepareManager
 * depends only on getSeries and, through UrlLoader, on whatever URL calls that loader makes.
 */
package co.cytero.common.data

import co.cytero.core.api.model.CategoryContent
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.ClientInfo
import co.cytero.core.api.model.Consumer
import co.cytero.core.api.model.Moment
import co.cytero.core.api.model.Subscription
import co.cytero.core.api.model.VideoItem
import co.cytero.core.api.model.VideoItems
import co.cytero.core.api.model.request.ReceiptRequest
import co.cytero.core.api.model.response.GetEpgResponse
import co.cytero.core.api.model.response.GetRatingResponse
import co.cytero.core.api.model.response.GifResponse
import co.cytero.core.api.model.response.IdResponse
import co.cytero.core.api.model.response.LoginResponse
import co.cytero.core.api.model.response.PurchasedBundlesResponse
import co.cytero.core.api.model.response.ResetPasswordResponse
import co.cytero.core.api.model.response.ShortenUrlResponse
import co.cytero.core.api.model.response.SubscribeResponse
import co.cytero.core.api.model.response.SuccessResponse
import co.cytero.core.api.model.response.CyteroUrlResponse
import co.cytero.videoapp.ui.userinfo.edit.details.Gender

import io.reactivex.Observable
import io.reactivex.Single

import java.util.ArrayList
import java.util.Calendar

interface IDataRepository {

    fun getConsumer(): Observable<Consumer>

    fun loadLiveEvents(channelId: String, currentSize: Int): Observable<VideoItems>

    fun getMovie(uid: String): Observable<VideoItem>

    fun getVideo(videoUid: String): Observable<VideoItem>

    fun getClientInfo(): Observable<ClientInfo>

    /**
     * The coupon is nullable, so a caller may ask for the list without one.
     */
    fun getNonPurchasedSubscriptions(coupon: String?): Observable<ArrayList<Subscription>>

    fun subscribe(receiptRequest: ReceiptRequest): Observable<SubscribeResponse>

    /**
     * The result type is Any, so a caller can only tell success from error, not read a typed body.
     */
    fun unsubscribe(purchaseId: String): Observable<Any>

    fun getVideoUrl(uid: String): Observable<CyteroUrlResponse>

    fun getVideoByGuid(uid: String): Observable<VideoItem>

    /**
     * PrepareManager calls this only for series missing from its cache. It discards the emitted
     * item and forwards its own video instead.
     */
    fun getSeries(uid: String): Observable<VideoItem>

    /**
     * Episodes arrive as an array of arrays of VideoItem rather than a flat list.
     */
    fun getSeriesEpisodes(seriesUid: String): Observable<Array<Array<VideoItem>>>

    /**
     * Returns nothing, so this call itself gives the caller neither a result nor an error.
     */
    fun loadMoreChannelItemsIfNeeded(channel: Channel)

    fun onChannelItemsLoaded(ch: Channel): Observable<ArrayList<VideoItem>>

    /**
     * dateOfBirth is nullable, so details can be changed without supplying a birth date.
     */
    fun changeUserDetailsDetails(firstName: String, lastName: String, gender: Gender, dateOfBirth: Calendar?): Observable<ChangeUserDetailsResponse>

    fun changeEmail(email: String, password: String): Observable<ChangeEmailResponse>

    fun changePassword(currentPassword: String, newPassword: String): Observable<ChangePasswordResponse>

    fun signUp(email: String, password: String): Observable<LoginResponse>

    fun login(username: String, password: String): Observable<LoginResponse>

    fun resetPassword(email: String): Observable<ResetPasswordResponse>

    fun getChannelDetails(channelId: String): Observable<Channel>

    /**
     * userId is nullable, so a moment can be added without a user id.
     */
    fun addMoment(videoUid: String, userId: String?, timeMarker: Long, tag: String): Observable<IdResponse>

    fun shortenUrl(url: String): Observable<ShortenUrlResponse>

    fun changeRate(videoItem: VideoItem, rated: Boolean, liked: Boolean): Observable<SuccessResponse>

    fun fillRating(videoItem: VideoItem): Observable<GetRatingResponse>

    fun getCategoryContent(categoryId: String): Observable<CategoryContent>

    fun loadEpg(assetId: String): Observable<GetEpgResponse>

    /**
     * The only call returning a Single, which yields one Boolean or an error.
     */
    fun receiveStartInfo(): Single<Boolean>

    fun createGif(videoUid: String, timeMarker: Long): Observable<GifResponse>

    fun getMoments(assetId: String): Observable<List<Moment>>

    fun getPurchasedBundles(): Observable<PurchasedBundlesResponse>

    /**
     * Like unsubscribe, this yields Any, so only completion or error carries meaning.
     */
    fun checkUser(): Observable<Any>

    fun getDirectoryChannels(directoryId: String): Observable<List<Channel>>
}
