/*
 * Readies a video for playback in two steps: it fetches the video's series when the cache lacks
 * it, then fills in a playable URL. prepare chains these steps with flatMap on the IO scheduler.
 * Rather than building a new item, it mutates and re-emits the same VideoItem.
 */
package co.cytero.common.data

import co.cytero.common.cache.ICacheRepository
import co.cytero.core.api.model.VideoItem

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

class PrepareManager(private val dataRepository: IDataRepository, private val cacheRepository: ICacheRepository) {

    val urlLoader = UrlLoader(dataRepository)
    fun prepare(videoItem: VideoItem): Observable<VideoItem> = Observable.just(videoItem)
        .flatMap {
            cacheSeriesIfNeeded(it)
        }
        .flatMap {
            fillVideoUrl(it)
        }
        .subscribeOn(Schedulers.io())


    private fun fillVideoUrl(videoItem: VideoItem): Observable<VideoItem> {
        // An item that already has a valid URL skips loading entirely.
        return if (videoItem.hasCorrectUrl()) {
            Observable.just(videoItem)
        } else {
            // The URL is cleared first, so a failed load never leaves the old URL in place.
            videoItem.apply { clearUrl() }
            urlLoader.load(videoItem).map { data ->
                videoItem.apply {
                    setUrl(data.url, data.urlType)
                    paidAccess = data.paidAccess
                    source?.setCyteroSource()
                }
            }.doOnError {
                if (it is LoadUrlException) {
                    when (it.exceptionType) {
                        ExceptionType.UNPLAYABLE -> videoItem.setUrl("video/unplayable", null)
                        ExceptionType.GEOBLOCKED -> videoItem.setUrl("video/geoblocked", null)
                        ExceptionType.PRIVATE -> videoItem.setUrl("video/private", null)
                        ExceptionType.LOGIN_REQUIRED -> videoItem.setUrl("video/unauthorized", null)
                        // YOUTUBE shares the unplayable placeholder with UNPLAYABLE.
                        ExceptionType.YOUTUBE -> videoItem.setUrl("video/unplayable", null)
                    }
                }
            }
        }

    }

    private fun cacheSeriesIfNeeded(videoItem: VideoItem): Observable<VideoItem> {
        // A video with no seriesUid passes straight through.
        val seriesUid = videoItem.seriesUid ?: return Observable.just(videoItem)
        if (cacheRepository.getItemByUid(seriesUid) != null) {
            return Observable.just(videoItem)
        }
        // The series result is dropped, and each emission forwards the original item. An error
        // here fails prepare before the URL step, and an empty completion emits nothing.
        return dataRepository.getSeries(seriesUid).map { videoItem }
    }
}
