/*
 * Declares the app's REST endpoints as a Retrofit interface. Each method's annotation gives the
 * HTTP verb and path: @Path values fill the braces, @Query values are appended, @Body objects
 * become the request body and @Header adds a header. Every call returns an RxJava Observable, and
 * the request is sent when it is subscribed. Site content uses /v2/sites/{microsite}, the user's
 * own data uses /v2/me, and ratings, moments, payments and gifs use /api.
 */
package co.cytero.videoapp.api;

import co.cytero.common.analytics.LiveChannelEventBody;
import co.cytero.common.analytics.LiveChannelWatchDurationBody;
import co.cytero.common.analytics.PageViewBody;
import co.cytero.common.analytics.ShareBody;
import co.cytero.common.analytics.TimeWatchBody;
import co.cytero.common.analytics.VideoActionBody;
import co.cytero.common.data.AddMomentBody;
import co.cytero.common.data.ChangeEmailBody;
import co.cytero.common.data.ChangeEmailResponse;
import co.cytero.common.data.ChangePasswordBody;
import co.cytero.common.data.ChangePasswordResponse;
import co.cytero.common.data.ChangeUserDetailsBody;
import co.cytero.common.data.ChangeUserDetailsResponse;
import co.cytero.common.data.RateBody;
import co.cytero.core.api.model.CategoryContent;
import co.cytero.core.api.model.Channel;
import co.cytero.core.api.model.ClientInfo;
import co.cytero.core.api.model.Consumer;
import co.cytero.core.api.model.MovieData;
import co.cytero.core.api.model.RawMomentsList;
import co.cytero.core.api.model.SeriesItems;
import co.cytero.core.api.model.Subscription;
import co.cytero.core.api.model.VideoItem;
import co.cytero.core.api.model.VideoItems;
import co.cytero.core.api.model.request.GifRequest;
import co.cytero.core.api.model.request.LoginRequest;
import co.cytero.core.api.model.request.ProgressInfoRequest;
import co.cytero.core.api.model.request.ReceiptRequest;
import co.cytero.core.api.model.request.ResetPasswordRequest;
import co.cytero.core.api.model.request.SignupRequest;
import co.cytero.core.api.model.request.UnsubscribeRequest;
import co.cytero.core.api.model.response.GetEpgResponse;
import co.cytero.core.api.model.response.GetHistoryProgressResponse;
import co.cytero.core.api.model.response.GetRatingResponse;
import co.cytero.core.api.model.response.GifResponse;
import co.cytero.core.api.model.response.IdResponse;
import co.cytero.core.api.model.response.LoginResponse;
import co.cytero.core.api.model.response.PurchasedBundlesResponse;
import co.cytero.core.api.model.response.ResetPasswordResponse;
import co.cytero.core.api.model.response.ShortenUrlResponse;
import co.cytero.core.api.model.response.SubscribeResponse;
import co.cytero.core.api.model.response.SuccessResponse;
import co.cytero.core.api.model.response.CyteroUrlResponse;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Every path starts with "/", so Retrofit resolves it from the root of the base URL's host and
 * drops any path that the base URL itself carries.
 */
public interface CyteroObservablesApi {

    @POST("/signup")
    Observable<LoginResponse> signUp(@Body SignupRequest request);

    @POST("/api/reset/pw")
    Observable<ResetPasswordResponse> resetPassword(@Body ResetPasswordRequest request);

    @POST("/login")
    Observable<LoginResponse> login(@Body LoginRequest request);

    /**
     * Returns Object, so the body is not mapped to a model and callers get only success or failure
     * and the raw structure.
     */
    @GET("/checkuser")
    Observable<Object> checkUser();

    @GET("/v2/info")
    Observable<ClientInfo> getClientInfo();

    /**
     * For microsite "m1", type "t", videoType "v", page 2 and pageSize 20, the request is GET
     * /v2/sites/m1/dynamic-channels/t/v?page=2&pageSize=20.
     */
    @GET("/v2/sites/{microsite}/dynamic-channels/{type}/{videoType}")
    Observable<VideoItems> getDynamicVideoItems(@Path("microsite") String microsite, @Path("type") String type, @Path("videoType") String videoType, @Query("page") int page, @Query("pageSize") int pageSize);

    /**
     * The channel listings that follow, including live events, share the same page and pageSize
     * query pair.
     */
    @GET("/v2/sites/{microsite}/channels/{channelId}/movies")
    Observable<VideoItems> getChannelsMovies(@Path("microsite") String microsite, @Path("channelId") String channelId, @Query("page") int page, @Query("pageSize") int pageSize);

    @GET("/v2/sites/{microsite}/channels/{channelId}/series")
    Observable<SeriesItems> getChannelsSeries(@Path("microsite") String microsite, @Path("channelId") String channelId, @Query("page") int page, @Query("pageSize") int pageSize);

    @GET("/v2/sites/{microsite}/channels/{channelId}/live-events")
    Observable<VideoItems> getLiveEvents(@Path("microsite") String microsite, @Path("channelId") String channelId, @Query("page") int page, @Query("pageSize") int pageSize);

    @GET("/v2/sites/{microsite}/channels/{channelId}")
    Observable<Channel> getChannelDetails(@Path("microsite") String microsite, @Path("channelId") String channelId);

    @GET("/v2/sites/{microsite}/consumer")
    Observable<Consumer> getConsumer(@Path("microsite") String microsite);

    /**
     * Not paged: the whole directory's channel list comes back as one JSON array.
     */
    @GET("/v2/sites/{microsite}/directories/{directoryId}/channels")
    Observable<List<Channel>> getDirectoryChannels(@Path("microsite") String microsite, @Path("directoryId") String directoryId);

    @GET("/v2/sites/{microsite}/videos/{videoUid}")
    Observable<VideoItem> getVideo(@Path("microsite") String microsite, @Path("videoUid") String videoUid);

    /**
     * Looks up the same VideoItem type as getVideo, but by guid under the videos-guid path.
     */
    @GET("/v2/sites/{microsite}/videos-guid/{guid}")
    Observable<VideoItem> getVideoByGuid(@Path("microsite") String microsite, @Path("guid") String guid);

    /**
     * Movies and series both map to MovieData and differ only in the path segment.
     */
    @GET("/v2/sites/{microsite}/movies/{videoUid}")
    Observable<MovieData> getMovie(@Path("microsite") String microsite, @Path("videoUid") String videoUid);

    @GET("/v2/sites/{microsite}/series/{seriesUid}")
    Observable<MovieData> getSeries(@Path("microsite") String microsite, @Path("seriesUid") String seriesUid);

    /**
     * The reply is a JSON array of arrays of videos, so callers get nested lists.
     */
    @GET("/v2/sites/{microsite}/series/{seriesUid}/episodes")
    Observable<List<List<VideoItem>>> getEpisodes(@Path("microsite") String microsite, @Path("seriesUid") String seriesUid);

    @GET("/v2/sites/{microsite}/channels/{channelId}/videos")
    Observable<VideoItems> getVideos(@Path("microsite") String microsite, @Path("channelId") String channelId, @Query("page") int page, @Query("pageSize") int pageSize);

    /**
     * Returns the play URL response for one video in the given microsite.
     */
    @GET("/v2/sites/{microsite}/videos/{videoUid}/play-url")
    Observable<CyteroUrlResponse> getCyteroVideoUrl(@Path("microsite") String microsite, @Path("videoUid") String videoUid);

    @GET("/v2/me/sites/{microsite}/history-progress")
    Observable<GetHistoryProgressResponse> getHistoryProgress(@Path(value = "microsite") String microsite);

    /**
     * The device-type header goes with every history and analytics post, and Retrofit omits it
     * when the value is null. The history type and content id are path segments.
     */
    @POST("/v2/me/sites/{microsite}/history/{type}/content/{contentId}")
    Observable<Object> sendProgressInfo(@Header("device-type") String deviceType, @Path(value = "microsite") String microsite,
                                        @Path("type") String type,
                                        @Path("contentId") String contentId, @Body ProgressInfoRequest body);

    /**
     * Sends no body: the live channel id in the path is the only payload.
     */
    @POST("/v2/me/sites/{microsite}/history/liveChannel/content/{liveChannelId}")
    Observable<Object> sendLiveChannelHistoryAnalytics(@Header("device-type") String deviceType, @Path(value = "microsite") String microsite, @Path("liveChannelId") String liveChannelId);

    /**
     * Each analytics post below has a device-type header, a microsite path and a typed body, and
     * maps the reply to a plain Object.
     */
    @POST("/v2/sites/{microsite}/analytics/page")
    Observable<Object> sendPageViewAnalytics(@Header("device-type") String deviceType, @Path(value = "microsite") String microsite, @Body PageViewBody body);

    @POST("/v2/sites/{microsite}/analytics/liveChannel")
    Observable<Object> sendLiveChannelEventAnalytics(@Header("device-type") String deviceType, @Path(value = "microsite") String microsite, @Body LiveChannelEventBody body);

    @POST("/v2/sites/{microsite}/analytics/video")
    Observable<Object> sendVideoActionAnalytics(@Header("device-type") String deviceType, @Path(value = "microsite") String microsite, @Body VideoActionBody body);

    @POST("/v2/sites/{microsite}/analytics/watch")
    Observable<Object> sendTimeWatchAnalytics(@Header("device-type") String deviceType, @Path(value = "microsite") String microsite, @Body TimeWatchBody body);

    @POST("/v2/sites/{microsite}/analytics/liveChannelWatch")
    Observable<Object> sendLiveChannelWatchAnalytics(@Header("device-type") String deviceType, @Path(value = "microsite") String microsite, @Body LiveChannelWatchDurationBody body);

    @POST("/v2/sites/{microsite}/analytics/share")
    Observable<Object> sendShareAnalytics(@Header("device-type") String deviceType, @Path(value = "microsite") String microsite, @Body ShareBody body);

    /**
     * The version query is fixed in the relative URL, so every EPG request carries the same value.
     */
    @GET("/v2/sites/{microsite}/assets/{assetId}/epg?version=1.27.0")
    Observable<GetEpgResponse> loadEpg(@Path("microsite") String microsite, @Path("assetId") String assetId);

    /**
     * One path serves three verbs: GET reads a rating, POST sets one from RateBody and DELETE
     * removes it.
     */
    @GET("/api/rate/video/{videoUid}/{userId}")
    Observable<GetRatingResponse> getRating(@Path("videoUid") String videoUid, @Path("userId") String userId);

    @POST("/api/rate/video/{videoUid}/{userId}")
    Observable<SuccessResponse> rate(@Path("videoUid") String videoUid, @Path("userId") String userId, @Body RateBody body);

    @DELETE("/api/rate/video/{videoUid}/{userId}")
    Observable<SuccessResponse> unrate(@Path("videoUid") String videoUid, @Path("userId") String userId);

    /**
     * Moments are read by video only, but added under both the video and the user id.
     */
    @GET("/api/moments/{videoUid}")
    Observable<List<RawMomentsList>> getMoments(@Path("videoUid") String videoUid);

    @POST("/api/moments/{videoUid}/{userId}")
    Observable<IdResponse> addMoment(@Path("videoUid") String videoUid, @Path("userId") String userId, @Body AddMomentBody addMomentBody);

    /**
     * The boolean is sent as "true" or "false" in the onlyEnabledChannels query.
     */
    @GET("/api/assets/{categoryId}/discover")
    Observable<CategoryContent> getCategoryContent(@Path("categoryId") String categoryId, @Query("onlyEnabledChannels") boolean onlyEnabledChannels);

    @GET("/api/shorten/{url}")
    Observable<ShortenUrlResponse> shortenUrl(@Path("url") String url);

    /**
     * Subscribing sends a receipt body and returns SubscribeResponse, while unsubscribing returns
     * a plain Object.
     */
    @POST("/api/payment/subscribe")
    Observable<SubscribeResponse> subscribe(@Body ReceiptRequest request);

    @POST("/api/payment/unsubscribe")
    Observable<Object> unsubscribe(@Body UnsubscribeRequest request);

    /**
     * Both bundle lists come back as ArrayList. The coupon variant puts the code in the path.
     */
    @GET("/api/payment/nonpurchasedbundles")
    Observable<ArrayList<Subscription>> getNonPurchasedSubscriptions();

    @GET("/api/payment/nonpurchasedbundles/coupon/{couponCode}")
    Observable<ArrayList<Subscription>> getNonPurchasedSubscriptionsForCoupon(@Path("couponCode") String couponCode);

    @GET("/api/payment/purchasedbundles")
    Observable<PurchasedBundlesResponse> getPurchasedBundles();

    /**
     * Account changes use PATCH under /v2/me, each with its own body and response type.
     */
    @PATCH("/v2/me/password")
    Observable<ChangePasswordResponse> changePassword(@Body ChangePasswordBody request);

    @PATCH("/v2/me/email")
    Observable<ChangeEmailResponse> changeEmail(@Body ChangeEmailBody request);

    @PATCH("/v2/me/info")
    Observable<ChangeUserDetailsResponse> changeUserDetails(@Body ChangeUserDetailsBody request);

    /**
     * Posts a GifRequest for one video and returns a GifResponse.
     */
    @POST("/api/gifs/video/{videoUid}")
    Observable<GifResponse> createGif(@Path("videoUid") String videoUid, @Body GifRequest request);

}
