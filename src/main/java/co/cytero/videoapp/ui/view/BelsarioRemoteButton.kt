/*
 * Remote button that adds equal padding from the med_margin dimension on all four sides when it is
 * built, whether it is created in code or inflated from XML.
 */
package co.cytero.videoapp.ui.view

import android.content.Context
import android.util.AttributeSet

import co.cytero.videoapp.R

import tv.belsario.api.RemoteButton

class BelsarioRemoteButton @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null
) : RemoteButton(context, attrs) {
    init {
        setPadding(
            resources.getDimensionPixelSize(R.dimen.med_margin),
            resources.getDimensionPixelSize(R.dimen.med_margin),
            resources.getDimensionPixelSize(R.dimen.med_margin),
            resources.getDimensionPixelSize(R.dimen.med_margin)
        )
    }

}
