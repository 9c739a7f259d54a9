/*
 * Binds a header row by putting the category's name into the text view, which is looked up once
 * when the holder is created.
 */
package co.cytero.videoapp.ui.adapter.epg.channels

import android.view.View
import android.widget.TextView
import co.cytero.core.api.model.LiveChannelCategory
import co.cytero.videoapp.R

class EpgCategoryViewHolder(itemView: View) : EpgRowViewHolder<LiveChannelCategory>(itemView) {

    protected var type: TextView = itemView.findViewById(R.id.channel_type)

    public override fun bind(liveChannelCategory: LiveChannelCategory, position: Int) {
        type.text = liveChannelCategory.name
    }
}
