/*
 * Resolves a YouTube video ID to a playable stream URL. getUrl fetches the raw video info text
 * through Retrofit and finds the stream map entry. parseVideoFormats turns that entry's decoded
 * value into one VideoInfo per comma-separated format. findBestUrl then picks a URL by a fixed
 * itag preference order, and if none is found the observable fails with an unplayable
 * LoadUrlException.
 */
package co.cytero.common.data.youtube

import co.cytero.common.data.ExceptionType
import co.cytero.common.data.LoadUrlException
import co.cytero.core.api.YouTubeApi
import co.cytero.core.util.AppUtil
import co.cytero.core.util.CoreLogTags
import co.cytero.core.util.DPLog
import co.cytero.videoapp.CyteroApplication

import com.google.gson.Gson
import com.zinio.zinio.R

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.Executors

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class YoutubeRepository : IYoutubeRepository {

    private val mRetrofit: Retrofit
    private val mYoutubeApi: YouTubeApi

    /**
     * Builds the HTTP stack once per instance. Bodies are logged only in debuggable builds, and
     * RxJava calls are adapted onto a dedicated pool of eight threads.
     */
    init {
        val gson = Gson()
        val loggingInterceptor = HttpLoggingInterceptor()
        if (AppUtil.isDebuggable(CyteroApplication.getInstance())) {
            loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
        } else {
            loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE
        }


        val httpClient = OkHttpClient().newBuilder().apply {
            interceptors().add(loggingInterceptor)
        }

        // Converter factories are consulted in the order added, so String responses reach
        // ToStringConverterFactory before Gson tries them as JSON.
        this.mRetrofit = Retrofit.Builder()
                .baseUrl("https://www.youtube.com")
                .client(httpClient.build())
                .addConverterFactory(ToStringConverterFactory())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(
                        Schedulers.from(Executors.newFixedThreadPool(8))))
                .build()


        this.mYoutubeApi = this.mRetrofit.create(YouTubeApi::class.java)
    }

    override fun getUrl(videoId: String): Observable<String> {
        // An exception thrown inside map becomes onError, so subscribers receive the
        // LoadUrlException rather than a crash.
        return mYoutubeApi.getVideoInfo(videoId).subscribeOn(Schedulers.io()).map { videoInfo ->
            DPLog.vt(CoreLogTags.YOUTUBE_API, "YouTube response: %s", videoInfo)

            // Splits the response into key=value pairs. For example,
            // 'status=ok&url_encoded_fmt_stream_map=itag%3D22%26url%3Dx' yields a stream map value
            // that decodes to 'itag=22&url=x'.
            videoInfo.split("&").dropLastWhile({ it.isEmpty() }).forEach {
                if (it.startsWith("url_encoded_fmt_stream_map=")) {
                    val videoFormats = parseVideoFormats(it.substring("url_encoded_fmt_stream_map=".length).decode())
                    val bestUrl = findBestUrl(videoFormats)
                    bestUrl?.let {
                        // Returns the first URL found from the map lambda; otherwise the loop
                        // continues to any later stream map pair.
                        return@map bestUrl
                    }
                }
            }

            throw LoadUrlException(CyteroApplication.getInstance().getString(R.string.playback_failed_unplayble), ExceptionType.UNPLAYABLE, null);
        }
    }

    private fun parseVideoFormats(videoInfosString: String) : List<VideoInfo> {
        val videoInfos = arrayListOf<VideoInfo>()
        // An empty input gives an empty list, because the single empty piece left by split is
        // removed by dropLastWhile.
        videoInfosString.split(",").dropLastWhile({ it.isEmpty() }).forEach {
            val videoInfo = VideoInfo(it)
            DPLog.dt(CoreLogTags.YOUTUBE_API, "Got video info: [%s]", videoInfo.toString())
            videoInfos.add(videoInfo)
        }

        return videoInfos
    }

    /**
     * The preference list is the outer loop, so an earlier itag wins wherever it sits in
     * videoFormats; formats with itags 18 and 22 give the 22 URL. Returns null if no itag matches
     * or the match has no url.
     */
    private fun findBestUrl(videoFormats: List<VideoInfo>) : String?{
        var bestFormat: VideoInfo? = null
        // itags in order of preference
        for (priority in arrayOf("37", "22", "18", "17")) {
            for (format in videoFormats) {
                if (priority.equals(format.itag)) {
                    bestFormat = format
                    break
                }
            }

            // The inner break only leaves the format loop; this stops the preference loop too.
            if (bestFormat != null) {
                break
            }
        }

        DPLog.dt(CoreLogTags.YOUTUBE_API, "Best Format: [%s]", bestFormat)

        return bestFormat?.url
    }

    /**
     * Parses one format such as 'itag=22&url=x', URL-decoding each value; unknown keys are ignored
     * and absent ones stay null.
     */
    private class VideoInfo(infoString: String) {

        var itag: String? = null
        var type: String? = null
        var quality: String? = null
        var url: String? = null

        init {
            for (item in infoString.split("&").dropLastWhile({ it.isEmpty() }).toTypedArray()) {
                // An item without '=' or with an empty value leaves one part and is skipped.
                val parts = item.split("=").dropLastWhile({ it.isEmpty() }).toTypedArray()
                if (parts.size < 2) continue
                val field = parts[0]
                val value = parts[1].decode()

                when (field) {
                    "itag" -> this.itag = value
                    "type" -> this.type = value
                    "quality" -> this.quality = value
                    "url" -> this.url = value
                }
            }
        }

        override fun toString(): String {
            return String.format("VideoInfo itag: [%s], Type: [%s], Quality: [%s], URL: [%s]", this.itag, this.type, this.quality, this.url)
        }
    }
}
