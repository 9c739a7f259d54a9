/*
 * Supplies every `Gender` value to a spinner, showing `selectedName` in the closed selection and
 * `dropName` in the drop-down list. Both `getView` and `getDropDownView` obtain their row through
 * `getViewHolder`, which inflates `item_spinner` only when no recycled view is offered. It stores
 * a `ViewHolder` in the view's tag so a recycled row reuses its text lookup. The closed view is
 * returned invisible, while drop-down rows are made visible.
 */
package co.cytero.videoapp.ui.userinfo.edit.details

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import co.cytero.videoapp.R

internal class GendersArrayAdapter(context: Context) : BaseAdapter() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * The order of `Gender.values()` fixes the order of positions, so position 0 is the first
     * declared gender.
     */
    val genders: Array<Gender> = Gender.values()

    override fun getCount(): Int {
        return genders.size
    }

    override fun getItem(position: Int): Any {
        return genders[position]
    }

    override fun getItemId(position: Int): Long {
        // Every row reports id 0, so only the position tells genders apart.
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val holder = getViewHolder(convertView, parent, position)
        val gender = getItem(position) as Gender

        holder.mText.text = gender.selectedName
        // Visibility is set on every call because the holder's view may be a recycled one.
        holder.mView.visibility = View.INVISIBLE

        return holder.mView
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val holder = getViewHolder(convertView, parent, position)
        val gender = getItem(position) as Gender

        holder.mText.text = gender.dropName
        holder.mView.visibility = View.VISIBLE

        return holder.mView
    }

    private fun getViewHolder(convertView: View?, parent: ViewGroup?, position: Int): ViewHolder {
        val holder: ViewHolder
        val view: View
        if (convertView == null) {
            view = inflater.inflate(R.layout.item_spinner, parent, false)

            holder = ViewHolder()
            holder.mView = view
            holder.mText = view.findViewById(R.id.text)

            view.tag = holder
        } else {
            view = convertView as ViewGroup
            // A recycled view must be one this adapter inflated, since its tag is read back as a
            // `ViewHolder`.
            holder = view.tag as ViewHolder
        }
        return holder
    }

    internal inner class ViewHolder {
        lateinit var mView: View
        lateinit var mText: TextView
    }
}
