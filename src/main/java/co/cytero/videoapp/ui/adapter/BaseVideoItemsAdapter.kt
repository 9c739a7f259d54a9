package co.cytero.videoapp.ui.adapter

import android.support.v7.widget.RecyclerView

import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.VideoItem

import java.util.Collections

abstract class BaseVideoItemsAdapter<T : RecyclerView.ViewHolder>(protected val channel: Channel?, protected val items: ArrayList<VideoItem>) : RecyclerView.Adapter<T>() {

    fun getItem(index: Int): VideoItem {
        return items[index]
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Null input returns null and leaves the list untouched; an empty array returns the list
     * unchanged without notifying.
     */
    open fun addItems(newItems: Array<VideoItem>?): ArrayList<VideoItem>? {
        if (newItems == null) {
            return null
        }
        if (newItems.isNotEmpty()) {
            val offset = items.size
            Collections.addAll(items, *newItems)
            // The new items are inserted after the old ones: with 3 items plus 2 new the range
            // begins at 3 and counts 2.
            notifyItemRangeInserted(offset, newItems.size)
        }

        return items
    }
}
