/*
 * Resolves a video item to playable URL data through the data repository and turns each
 * unsuccessful result into a typed LoadUrlException. Each response is copied into UrlData, then
 * mapResult either passes it through or throws, so thrown and transport errors both reach one
 * onErrorResumeNext. There, a YOUTUBE failure on a YouTube-sourced item, when not running on TV,
 * is retried through the YouTube repository, and anything else is normalized by mapError.
 * Subscribers therefore only ever receive LoadUrlException as an error.
 */
package co.cytero.common.data

import co.cytero.common.data.youtube.YoutubeRepository
import co.cytero.core.api.model.CyteroError
import co.cytero.core.api.model.VideoItem
import co.cytero.core.api.model.util.DeviceUtils
import co.cytero.core.util.DPLog
import co.cytero.videoapp.CyteroApplication
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.zinio.zinio.R
import io.reactivex.Observable
import retrofit2.HttpException

class UrlLoader(val dataRepository: IDataRepository) {

    /**
     * Localized fallback text, resolved once per loader, used when a message is null or empty and
     * for unrecognized errors.
     */
    private val unspecifiedError = CyteroApplication.getInstance()
            .getString(R.string.unspecified_error)

    private val mYoutubeRepository = YoutubeRepository()

    fun load(videoItem: VideoItem): Observable<UrlData> {
        // The server's message wins, and errorMessage is used only when message is null, so an
        // empty message still overrides it.
        return dataRepository.getVideoUrl(videoItem.uid)
                .map<UrlData> { urlResponse ->
                    UrlData(
                            urlResponse.isSuccess,
                            urlResponse.url,
                            urlResponse.type,
                            urlResponse.isPaidAccess,
                            urlResponse.isRequiresLogin,
                            urlResponse.isNotCytero,
                            if (urlResponse.message == null) urlResponse.errorMessage else urlResponse.message,
                            urlResponse.recommendedBundleId,
                            urlResponse.bundleIds)
                }
                .map {
                    // Throwing inside map turns a failed lookup into a stream error that the
                    // onErrorResumeNext below can inspect.
                    mapResult(it)
                }
                .onErrorResumeNext(io.reactivex.functions.Function { throwable ->
                    if (throwable is LoadUrlException
                            && throwable.exceptionType == ExceptionType.YOUTUBE
                            && videoItem.source?.isYoutube == true
                            && !DeviceUtils.isTV()) {
                        // Only this combination tries the YouTube fallback; TV devices and
                        // non-YouTube sources get the mapped error instead.
                        handleYoutubeVideo(videoItem, throwable)
                    } else {
                        Observable.error(mapError(throwable))
                    }
                })
    }

    private fun getErrorMessage(message: String?): String {
        // Both null and "" map to the unspecified text, so exceptions built from this always carry
        // a non-empty message.
        return if (message.isNullOrEmpty()) unspecifiedError else message!!
    }

    private fun handleYoutubeVideo(videoItem: VideoItem, throwable: Throwable): Observable<UrlData> {
        // Without a source uid there is nothing to resolve, so the original YOUTUBE error is
        // emitted.
        return videoItem.source?.uid?.let {
            // A resolved YouTube URL becomes a free, untyped UrlData; if this lookup fails, its
            // own error is dropped and the original exception is emitted instead.
            mYoutubeRepository.getUrl(it)
                    .map { url ->
                        UrlData(
                                url = url,
                                urlType = null,
                                paidAccess = false)
                    }
                    .onErrorResumeNext(io.reactivex.functions.Function {
                        Observable.error<UrlData>(mapError(throwable))
                    })
        } ?: Observable.error<UrlData>(mapError(throwable))
    }

    private fun mapResult(urlData: UrlData): UrlData {
        when {
            // Any failed, non-Cytero or URL-less response always throws here; only the remaining
            // responses are returned unchanged.
            !urlData.success || urlData.isNotCytero || urlData.url.isNullOrEmpty() -> {
                // Non-empty bundleIds take priority, so even a login-required response becomes
                // PRIVATE. Example: success=false, requiresLogin=true, bundleIds=["a"] throws
                // PRIVATE.
                if ((urlData.bundleIds?.size ?: 0) > 0) {
                    throw LoadUrlException(getErrorMessage(urlData.message), ExceptionType.PRIVATE, urlData)
                }

                when {
                    // Example: success=true, isNotCytero=true, url="FALSE", no bundles, no login
                    // flag gives YOUTUBE; success=false, url="false", isNotCytero=false gives
                    // UNPLAYABLE.
                    urlData.requiresLogin -> throw LoadUrlException(getErrorMessage(urlData.message), ExceptionType.LOGIN_REQUIRED, urlData)
                    // YOUTUBE needs both the literal url "false" (any case) and the isNotCytero
                    // flag; either alone is UNPLAYABLE.
                    urlData.url.equals("false", ignoreCase = true) && urlData.isNotCytero -> throw LoadUrlException(getErrorMessage(urlData.message), ExceptionType.YOUTUBE, urlData)
                    else -> throw LoadUrlException(getErrorMessage(urlData.message), ExceptionType.UNPLAYABLE, urlData)
                }
            }
        }
        return urlData
    }

    private fun mapError(t: Throwable): LoadUrlException {
        // Exceptions already classified by mapResult pass through unchanged.
        if (t is LoadUrlException)
            return t

        if (t is HttpException) {
            val httpException = t

            when (httpException.code()) {
                // A 401 is treated as a login requirement, with an empty message.
                401 -> return LoadUrlException("", ExceptionType.LOGIN_REQUIRED, null)
                403 -> try {
                    val gson = Gson()
                    // For 403 the error body is parsed as CyteroError; code 121 means geoblocking
                    // with its own localized text, while other codes keep the server message.
                    val cyteroError: CyteroError = gson.fromJson(httpException.response()?.errorBody()?.string(), CyteroError::class.java)
                    if (cyteroError.code == 121) {
                        return LoadUrlException(
                                CyteroApplication.getInstance()
                                        .getString(R.string.playback_failed_geoblocking),
                                ExceptionType.GEOBLOCKED, null)
                    } else {
                        return LoadUrlException(getErrorMessage(cyteroError.message), ExceptionType.UNPLAYABLE, null)
                    }
                } catch (e: JsonSyntaxException) {
                    // An unparseable 403 body is logged and falls through to the generic result.
                    DPLog.e(e)
                }
            }
        }
        // Other HTTP codes and non-HTTP throwables end here as UNPLAYABLE with the unspecified
        // text.
        return LoadUrlException(unspecifiedError, ExceptionType.UNPLAYABLE, null)
    }
}
