/*
 * Retrofit interface that fetches the raw info text for one video id.
 */
package co.cytero.core.api;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface YouTubeApi {
    @GET("/get_video_info")
    Observable<String> getVideoInfo(@Query("video_id") String videoId);

}
