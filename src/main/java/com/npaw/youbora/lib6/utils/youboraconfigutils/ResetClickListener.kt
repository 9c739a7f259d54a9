package com.npaw.youbora.lib6.utils.youboraconfigutils

import android.view.View

/**
 * Asks the user whether the default Youbora config should be restored.
 */
internal class ResetClickListener(private val activity: YouboraConfigActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The reset runs only if the user confirms, and ResetConfirmedAction runs after the
        // defaults are stored.
        YouboraConfigManager.instance
                .showResetDialog(activity, ResetConfirmedAction(activity))
    }
}
