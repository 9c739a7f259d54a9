/*
 * Text view for playback errors: showError sets a string resource and fades the view in, and
 * hideError clears the text and fades it out.
 */
package co.cytero.videoapp.ui.view

import android.content.Context
import android.support.annotation.StringRes
import android.util.AttributeSet

import co.cytero.videoapp.util.AnimUtil

class FailedPlaybackTextView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null
) : CyteroTextView(context, attributeSet) {

    fun showError(@StringRes errorResId: Int) {
        setText(errorResId)
        AnimUtil.showWithFade(this)
    }

    fun hideError() {
        setText(null)
        AnimUtil.hideWithFade(this)
    }
}
