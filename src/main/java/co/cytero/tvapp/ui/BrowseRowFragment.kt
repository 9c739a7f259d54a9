package co.cytero.tvapp.ui

import android.support.v17.leanback.app.RowsSupportFragment

/**
 *  Rows fragment that notifies subclasses through [onScreenActive] whenever it is
 *  resumed or finishes a transition while expanded.
 */
open class BrowseRowFragment : RowsSupportFragment() {
    /**
     * Tracks the last value passed to setExpand, since the base class keeps no state readable
     * here.
     */
    private var isExpanded = false

    override fun setExpand(expand: Boolean) {
        super.setExpand(expand)
        isExpanded = expand
    }

    override fun onResume() {
        super.onResume()
        // Only an expanded row counts as active; a collapsed one gives no callback on resume.
        if (isExpanded) {

            onScreenActive()

        }
    }

    override fun onTransitionEnd() {
        super.onTransitionEnd()
        if (isExpanded) {

            onScreenActive()
        }
    }

    /**
     * Runs on resume and after each transition end while expanded, so it may be called more than
     * once.
     */
    protected open fun onScreenActive() {

    }
}
