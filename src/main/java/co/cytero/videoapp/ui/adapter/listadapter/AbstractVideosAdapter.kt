/*
 * Base list adapter for VideoItem rows. It diffs through the shared diffCallback and gives
 * subclasses an optional Channel, which is null by default.
 */
package co.cytero.videoapp.ui.adapter.listadapter

import android.support.v7.recyclerview.extensions.ListAdapter

import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.VideoItem

abstract class AbstractVideosAdapter<VH : AbstractVideoViewHolder>(
        protected val channel: Channel? = null) : ListAdapter<VideoItem, VH>(diffCallback)
