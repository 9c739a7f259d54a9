/*
 * Shows a fixed array of video items as a RecyclerView list. Each row is inflated from
 * item_movie_extra and filled from the item at the same index.
 */
package co.cytero.videoapp.ui.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import co.cytero.core.api.model.VideoItem
import co.cytero.videoapp.R

open class BaseExtraAdapter(val context: Context, val videos: Array<VideoItem>) : RecyclerView.Adapter<ExtraViewHolder>() {

    override fun onBindViewHolder(holder: ExtraViewHolder, position: Int) {
        // Image and title are nullable, so a row missing either view just skips that field.
        val item = videos[position]
        (holder.image)?.showImage(item.thumb)
        (holder.title)?.text = item.title
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExtraViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.item_movie_extra, parent, false)
        return ExtraViewHolder(v)
    }

    override fun getItemCount(): Int {
        return videos.size
    }
}
