/*
 * Common base type for the view holders that the video list adapters are bound to.
 */
package co.cytero.videoapp.ui.adapter.listadapter

import android.support.v7.widget.RecyclerView
import android.view.View

abstract class AbstractVideoViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView)
