/*
 * Base holder for EPG rows. The untyped bind casts the adapter's entry to T without a runtime
 * check, so a wrong type fails only when the subclass uses it. It then calls the full bind when
 * payloads are null or empty, and bindPayloads otherwise, which does nothing by default.
 */
package co.cytero.videoapp.ui.adapter.epg.channels

import android.support.v7.widget.RecyclerView
import android.view.View

abstract class EpgRowViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(any: Any, position: Int, payloads: List<Any>? = null) {
        if(payloads == null || payloads.size <= 0) {
            @Suppress("UNCHECKED_CAST")
            bind(any as T, position)
        } else {
            @Suppress("UNCHECKED_CAST")
            bindPayloads(any as T, position, payloads)
        }
    }

    protected open fun bindPayloads(obj: T, position: Int, payloads: List<Any>) {

    }

    protected abstract fun bind(obj: T, position: Int)
    open fun onViewAttached(){}
    open fun onViewDetached(){}
}
