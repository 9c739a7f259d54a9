package com.npaw.youbora.lib6.utils.youboraconfigutils

/**
 * Runs once the default Youbora config is stored: shows it in the config screen.
 */
internal class ResetConfirmedAction(private val activity: YouboraConfigActivity) : () -> Unit {
    override fun invoke() {
        // Reads the options again instead of keeping the defaults, so the screen shows what is
        // stored.
        activity.showOptions()
    }
}
