/*
 * Holds the shown video and its visibility, and sends a playback page view when either changes
 * while both are present.
 */
package co.cytero.core.util

import co.cytero.core.api.model.VideoGroup
import co.cytero.core.api.model.VideoItem

class PlaybackInfoState {

    /**
     * Replaced only when the video uid or group baseId differs, so reassigning the same pair keeps
     * the old value, series included, and sends nothing.
     */
    var videoInfo: VideoInfo? = null
        set(newVideoInfo) {
            val uid = field?.videoItem?.uid
            val newUid = newVideoInfo?.videoItem?.uid
            val groupUid = field?.videoGroup?.baseId
            val newGroupUid = newVideoInfo?.videoGroup?.baseId
            if (!uid.equals(newUid) || !groupUid.equals(newGroupUid)) {
                field = newVideoInfo
                onStateChanged()
            }
        }

    var visibility: Boolean = false
        set(visible) {
            if (field != visible) {
                field = visible
                onStateChanged()
            }
        }

    /**
     * Sends only while visible and with video info set.
     */
    private fun onStateChanged() {
        if (visibility) {
            videoInfo?.let {
                AnalyticsHelper.sendPlaybackEvent(it)
            }
        }
    }

    data class VideoInfo(val videoItem: VideoItem, val videoGroup: VideoGroup, val series: VideoItem?)

    /**
     * Called from videoPlayingStopped; with visibility already false, the null assignment sends
     * nothing.
     */
    fun clearVideoInfo() {
        visibility = false
        videoInfo = null
    }
}
