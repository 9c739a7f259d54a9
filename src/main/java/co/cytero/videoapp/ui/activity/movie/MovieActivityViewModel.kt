/*
 * Holds one video item for a movie screen and publishes it through a behavior subject, so each
 * subscriber gets the latest value at once. Calling onMovieSubject starts loading. An item without
 * movieData triggers a movie or series fetch, chosen by contentType. A full item for which
 * hasCorrectUrl and hasSeries both return false only gets its playback url prepared. Each call
 * repeats this check, so two calls before data arrives start two fetches.
 */
package co.cytero.videoapp.ui.activity.movie

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import co.cytero.common.data.hasCorrectUrl
import co.cytero.common.utils.Optional
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.VideoItem
import co.cytero.core.util.DPLog
import co.cytero.videoapp.playback.belsario.BelsarioHelper
import co.cytero.videoapp.ui.util.DataViewModel

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

class MovieActivityViewModel(
        private val microsite: String,
        var movie: VideoItem,
        val channel: Channel,
        val contentType: String
) : DataViewModel() {
    private val loadingLiveData = MutableLiveData<Boolean>()
    /**
     * Seeded with the constructor item, so subscribers see it before any fetch returns.
     */
    private val movieSubject = BehaviorSubject.createDefault<Optional<VideoItem>>(Optional(movie))

    val hasFullData: Boolean
        get() = movie.movieData != null

    val mMovieUid: String
        get() = movie.uid

    fun onMovieSubject(): Observable<Optional<VideoItem>> {
        if (!hasFullData) {
            loadingLiveData.postValue(true)
            // A contentType other than these two starts no request, so loading stays true and the
            // subject keeps the seed item.
            when(contentType){
                "movies" ->  requestMovieData()
                "series" ->  requestSeriesData()
            }
        } else if (!movie.hasCorrectUrl() && !movie.hasSeries()) {
            requestVideoUrl(movie)
        }
        return movieSubject
    }

    fun isLoading(): LiveData<Boolean> {
        return loadingLiveData;
    }

    private fun requestMovieData() {
        compositeDisposable.add(dataRepository
                .getMovie(mMovieUid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<VideoItem> {
                    // Replacing movie changes hasFullData and mMovieUid for later calls to
                    // onMovieSubject.
                    movie = it
                    movieSubject.onNext(Optional(movie))
                    loadingLiveData.postValue(false)
                    // Only the movie path prepares a url right after loading; the series path does
                    // not.
                    requestVideoUrl(movie)
                }, Consumer {
                    // A failed fetch emits an empty Optional, so subscribers must handle a missing
                    // item.
                    movieSubject.onNext(Optional(null))
                    loadingLiveData.postValue(false)
                }))
    }

    private fun requestSeriesData() {
        compositeDisposable.add(dataRepository
                .getSeries(mMovieUid)
                .observeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<VideoItem> {
                    movie = it
                    // The fetched series gets the channel this model was built with.
                    movie.channel = channel
                    movieSubject.onNext(Optional(movie))
                    loadingLiveData.postValue(false)
                }, Consumer {
                    movieSubject.onNext(Optional(null))
                    loadingLiveData.postValue(false)
                }))
    }

    /**
     * The prepared item is used only to hand its url and uid to BelsarioHelper; the movie field is
     * not updated, a null url is skipped and errors are only logged.
     */
    private fun requestVideoUrl(movie: VideoItem) {
        compositeDisposable.add(prepareManager
                .prepare(movie)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { videoItem ->
                    videoItem.url?.let { BelsarioHelper.onUrlLoaded(it, videoItem.uid) }
                }, Consumer { DPLog.e(it) }))
    }
}
