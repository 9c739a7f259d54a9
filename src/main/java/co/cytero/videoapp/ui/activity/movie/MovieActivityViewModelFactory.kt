/*
 * Builds MovieActivityViewModel from a microsite and an argument bundle, reading the movie,
 * channel and content type through MovieInfoFragment's extra readers. Asking for any class not
 * assignable from that view model throws IllegalArgumentException.
 */
package co.cytero.videoapp.ui.activity.movie

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import android.os.Bundle

class MovieActivityViewModelFactory(val microsite: String,
                                    val arguments: Bundle) : ViewModelProvider.NewInstanceFactory(){
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(MovieActivityViewModel::class.java)) {
            val movie = MovieInfoFragment.getMovieExtra(arguments)
            val channel = MovieInfoFragment.getChannelExtra(arguments)
            val contentType = MovieInfoFragment.getContentTypeExtra(arguments)
            return MovieActivityViewModel(microsite, movie, channel, contentType) as T
        }
        throw IllegalArgumentException("ViewModel class not supported")
    }
}
