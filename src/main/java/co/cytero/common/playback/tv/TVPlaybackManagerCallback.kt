/*
 * Adds two TV requests to the shared playback callback: skip to the next video, and hand an item
 * to YouTube handling.
 */
package co.cytero.common.playback.tv

import co.cytero.common.playback.PlaybackManagerCallback
import co.cytero.core.api.model.VideoGroup
import co.cytero.core.api.model.VideoItem

interface TVPlaybackManagerCallback :
    PlaybackManagerCallback {

    fun goToNextVideo()

    fun handleYoutubeVideo(mVideoItem: VideoItem?, mVideoGroup: VideoGroup?)
}
