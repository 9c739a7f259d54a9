/*
 * Supplies ad playback with a container view and a player view backed by the TV glue. Duration and
 * position are read from the glue on every access, and the surface size from the activity's ads
 * container.
 */
package co.cytero.common.playback.tv

import android.view.ViewGroup

import co.cytero.common.playback.PlaybackConnector
import co.cytero.tvapp.ui.VideoConsumptionExampleFragment
import co.cytero.tvapp.ui.VideoExampleActivity
import co.cytero.tvapp.ui.VideoPlayerGlue
import co.cytero.videoapp.ads.IAdsPlayerConnector

import com.google.ads.interactivemedia.v3.api.AdsManager

class TvPlaybackConnector(
    videoConsumptionExampleFragment: VideoConsumptionExampleFragment,
    mediaPlayerGlue: VideoPlayerGlue
) :
    PlaybackConnector() {

    /**
     * Resolved once at construction; it is null when the fragment's activity is not a
     * VideoExampleActivity.
     */
    private val mAdsContainer =
        (videoConsumptionExampleFragment.activity as? VideoExampleActivity)?.getAdsContainer()

    private val mAdsPlayerConnector = object : IAdsPlayerConnector {
        override val duration: Long
            get() = mediaPlayerGlue.duration
        override val currentPosition: Long
            get() = mediaPlayerGlue.currentPosition
        // Without a container the reported surface size is 0 by 0.
        override val videoSurfaceHeight: Int
            get() = mAdsContainer?.height ?: 0
        override val videoSurfaceWidth: Int
            get() = mAdsContainer?.width ?: 0

        override fun onIMAAdsLoaded(adsManager: AdsManager) {}

    }

    override val adsContainer: ViewGroup?
        get() = mAdsContainer

    override val playerConnector: IAdsPlayerConnector
        get() = mAdsPlayerConnector

}
