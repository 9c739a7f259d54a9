/*
 * Lists movie posters for one channel, inflating an item_movie row for each item. Clicking a
 * poster reports the channel and that item to the optional ChannelSelectedListener. A companion
 * helper keeps only items that carry movieData.
 */
package co.cytero.videoapp.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.VideoItem
import co.cytero.core.util.DPLog
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.adapter.listadapter.AbstractVideosAdapter
import co.cytero.videoapp.ui.event.ChannelSelectedListener

class MoviesAdapter(channel: Channel,
                    val callbacks: ChannelSelectedListener?
) : AbstractVideosAdapter<MovieViewHolder>(channel) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MovieViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_movie, parent, false)
        return MovieViewHolder(view)
    }

    override fun onBindViewHolder(holder: MovieViewHolder, position: Int) {
        val movie = getItem(position)
        holder.thumb.showImage(movie.moviePoster)
        holder.thumb.setOnClickListener {
            DPLog.i("Clicked on Movie")
            // With no listener set, a click only logs.
            callbacks?.onMovieSelected(channel, getItem(position))
        }
    }

    companion object {
        fun filterMovies(videos: ArrayList<VideoItem>): List<VideoItem> {
            val movies = videos.mapNotNull {
                // Items without movieData become null and mapNotNull drops them. For example, [a
                // with data, b without, c with] gives [a, c], in the same order.
                if(it.movieData != null) it else null
            }
            return movies
        }
    }
}
