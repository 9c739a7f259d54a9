/*
 * Declares the shared base of playback managers. Its initializer fills the injected history
 * repository, ads manager and prepare manager. Subclasses supply the connector, pause, release and
 * clear.
 */
package co.cytero.common.playback

import co.cytero.common.data.PrepareManager
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.ads.IAdsManager
import co.cytero.videoapp.repositories.progress.IHistoryProgressRepository

import javax.inject.Inject

abstract class BasePlaybackManager {
    @Inject
    protected lateinit var mHistoryRepository: IHistoryProgressRepository
    @Inject
    protected lateinit var mAdsManager: IAdsManager
    @Inject
    protected lateinit var mPrepareManager: PrepareManager

    abstract val connector: PlaybackConnector

    init {
        // Base init runs before subclass init blocks, so mAdsManager is already set when
        // CommonPlaybackManager subscribes to it.
        CyteroApplication.getInstance().appComponent.inject(this)
    }

    abstract fun forcePause()

    abstract fun release()

    abstract fun clear()
}
