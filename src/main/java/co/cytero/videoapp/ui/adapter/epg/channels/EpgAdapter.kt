/*
 * Shows the flat item list of an EpgModel in a RecyclerView as two kinds of rows: category headers
 * and channel rows. getItemViewType reports each entry's ItemType ordinal, and onCreateViewHolder
 * turns that number back into a row kind. Binding hands the raw entry to EpgRowViewHolder.bind,
 * which casts it to the holder's type. setData swaps the model, redraws the whole list and then
 * asks the StickyHelper to refresh the pinned header. That helper exists only after the adapter is
 * attached to a RecyclerView, so a refresh before that does nothing.
 */
package co.cytero.videoapp.ui.adapter.epg.channels

import android.content.Context
import android.os.Handler
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.adapter.epg.StickyHelper

/**
 * Sending this through notifyItemChanged as a payload makes the payload-aware onBindViewHolder
 * call bindPayloads on the holder instead of a full bind.
 */
const val NOTIFY_ACTION_SELECTION_UPDATED = "SELECTION_UPDATED"

abstract class EpgAdapter(context: Context) : RecyclerView.Adapter<EpgRowViewHolder<*>>(), EpgChannelViewHolder.ChannelCallback {
    private var mEpgModel: EpgModel? = null
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    private var stickyHelper: StickyHelper? = null

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Header rows report CATEGORY's ordinal from getItemViewType, so this is the number the
        // helper uses to pick them out.
        stickyHelper = StickyHelper.init(recyclerView, ItemType.CATEGORY.ordinal)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EpgRowViewHolder<*> {
        // viewType always comes from getItemViewType, so indexing values() by it gives back the
        // row kind.
        val type = ItemType.values()[viewType]
        return when (type) {
            ItemType.CATEGORY -> {
                val view: View = inflater.inflate(R.layout.item_epg_channels_type, parent, false)
                EpgCategoryViewHolder(view)
            }
            ItemType.CHANNEL -> {
                val view: View = inflater.inflate(R.layout.item_epg_channel, parent, false)
                EpgChannelViewHolder(view, this)
            }
        }
    }

    override fun onBindViewHolder(holder: EpgRowViewHolder<*>, position: Int) {
        // With no model set nothing is bound, and getItemCount is 0 then.
        mEpgModel?.items?.get(position)?.also { holder.bind(it, position) }
    }

    override fun onBindViewHolder(holder: EpgRowViewHolder<*>, position: Int, payloads: List<Any>) {
        // A non-empty payload list goes to bindPayloads, and an empty one falls back to a full
        // bind.
        mEpgModel?.items?.get(position)?.also { holder.bind(it, position, payloads) }
    }

    override fun onViewAttachedToWindow(holder: EpgRowViewHolder<*>) {
        super.onViewAttachedToWindow(holder)
        holder.onViewAttached()
    }

    override fun onViewDetachedFromWindow(holder: EpgRowViewHolder<*>) {
        super.onViewDetachedFromWindow(holder)
        holder.onViewDetached()
    }

    override fun getItemCount(): Int {
        return mEpgModel?.items?.size ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        // With no model this throws, but getItemCount is then 0, so RecyclerView has no position
        // to ask about.
        return mEpgModel?.getItemType(position)?.ordinal ?: throw RuntimeException("Wrong items position")
    }

    fun setData(epgModel: EpgModel){
        mEpgModel = epgModel
        notifyDataSetChanged()
        // Handler() uses the calling thread's looper, so setData must run on a thread that has
        // one; the refresh waits until the current message has finished.
        Handler().post {
            stickyHelper?.refreshStickyHeader()
        }
    }

    fun getItem(position: Int): Any?{
        val size = mEpgModel?.items?.size ?: 0
        // Returns null when no model is set or the position is at or past the end.
        return if(size > position) mEpgModel?.items?.get(position) else null
    }
}
