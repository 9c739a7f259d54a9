package co.cytero.videoapp.ui.liveevent.inactive

/**
 * Argument keys shared by newInstance and the presenter that reads them.
 */
const val KEY_CHANNEL_UID = "KEY_CHANNEL_UID"
const val KEY_VIDEO_ITEM_UID = "KEY_VIDEO_ITEM_UID"
