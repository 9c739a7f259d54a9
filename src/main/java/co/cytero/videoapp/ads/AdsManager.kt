/*
 * Decides for each prepared video whether ads should run, counting videos against the active
 * config's frequency list, and builds an AdsInfo through a VMAP or VAST presenter. Playlist ads
 * items skip the counting and always build ads from their own item. A built AdsInfo goes to a
 * single ImaAds instance, created lazily and reused, which is initialised and then prepared. State
 * changes are pushed into a BehaviorSubject and read through onAdsStateChanged.
 * setVideosGroupAdsConfig and clear reset the counters, so the next counted video shows ads.
 */
package co.cytero.videoapp.ads

import android.view.View
import android.view.ViewGroup

import co.cytero.core.api.model.AdsConfig
import co.cytero.core.api.model.AdsItem
import co.cytero.core.api.model.ImaVideoGroup
import co.cytero.core.api.model.ImaVideoItem
import co.cytero.core.api.model.VideoItem
import co.cytero.core.util.DPLog
import co.cytero.videoapp.ads.presenters.AdsInfo
import co.cytero.videoapp.ads.presenters.AdsPresenter
import co.cytero.videoapp.ads.presenters.VastAdsPresenter
import co.cytero.videoapp.ads.presenters.VmapAdsPresenter
import co.cytero.videoapp.util.LogTags

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class AdsManager : IAdsManager {

	/**
	 * Replays the latest state to new subscribers.
	 */
	private val mAdsState = BehaviorSubject.create<AdsState>()

	/**
	 * While false, the next counted video takes the reset path and gets ads; clear sets it to
	 * false.
	 */
	private var isCounterStarted: Boolean = true

	/**
	 * Position in cfg.frequency; it advances cyclically each time the frequency is reached.
	 */
	private var frequencyIndex: Int = 0
	/**
	 * Videos counted since the last ads video; set to 1 on that video.
	 */
	private var videosAfterAdsCount: Int = 0
	var adsConfig: AdsConfig? = null
	private var videosGroupAdsConfig: AdsConfig? = null

	private var mIgnoreDefAdsConfig: Boolean = false

	private val offsets: ArrayList<Float> = ArrayList()
	private var imaAds: ImaAds? = null

	override fun onUiEvent(uiEvent: UIEvent) {
		when (uiEvent) {
			UIEvent.BACK_PRESSED,
			UIEvent.VIDEO_CHANGED,
			UIEvent.CHROMECAST_CONNECTED,
			UIEvent.ACTIVITY_DESTROYED -> {
				// Emitting IDLE after FORCE_STOPPED lets a later FORCE_STOPPED pass
				// distinctUntilChanged for existing subscribers.
				forceStopImaAds()
				changeState(AdsState.FORCE_STOPPED)
				changeState(AdsState.IDLE)
			}
		}
	}

	fun changeState(adsState: AdsState) {
		mAdsState.onNext(adsState)
	}

	override fun onAdsStateChanged(): Observable<AdsState> {
		// Logs every emission, duplicates included, before they are filtered.
		return mAdsState.doOnNext{DPLog.dt(LogTags.ADS_MANAGER, "onAdsStateChanged $it") }
			.distinctUntilChanged()
	}

	override fun setBaseConfig(adsConfig: AdsConfig?) {
		this.adsConfig = adsConfig
	}

	private fun refreshOffsets() {
		offsets.clear()
		// With no active config the offsets stay empty.
		getActiveConfig()?.offsets?.let {
			offsets.addAll(it)
		}
	}

	override fun setVideosGroupAdsConfig(adsConfig: AdsConfig?, ignoreDefaultAdsConfig: Boolean) {
		mIgnoreDefAdsConfig = ignoreDefaultAdsConfig
		this.videosGroupAdsConfig = adsConfig
		// Resetting here means the first video of the new group gets ads.
		clear()
	}

	val isAdsRequired: Boolean
		get() = videosGroupAdsConfig?.isEnabled == true || (!mIgnoreDefAdsConfig && adsConfig?.isEnabled == true)

	fun getActiveConfig(): AdsConfig? {
		// The group config wins when enabled. If it is null and the default is ignored, the result
		// is null. A present but disabled group config still falls back to an enabled default,
		// even when the ignore flag is set.
		if (videosGroupAdsConfig != null || !mIgnoreDefAdsConfig) {
			if (videosGroupAdsConfig?.isEnabled == true) {
				return videosGroupAdsConfig
			} else if (adsConfig?.isEnabled == true) {
				return adsConfig
			}
		}
		return null
	}

	override fun onActivityPause() {
		if (imaAds != null)
			imaAds!!.pause()
	}

	override fun onActivityResume() {
		if (imaAds != null)
			imaAds!!.resume()
	}

	/*
	 * Stops running IMA ads at once, e.g. on back presses, video changes or Chromecast connection.
	 */
	fun forceStopImaAds() {
		if (imaAds != null) {
			imaAds!!.forceStop()
		}
	}

	fun clear() {
		DPLog.checkpoint(TAG)
		videosAfterAdsCount = 0
		isCounterStarted = false
		offsets.clear()
		frequencyIndex = 0
	}

	override fun onVideoPrepared(video: VideoItem, videoGroup: ImaVideoGroup, playerConnector: IAdsPlayerConnector, container: ViewGroup): Boolean {
		DPLog.dt(LogTags.ADS_MANAGER, "onVideoPrepared")
		return initAdsInfo(generateAdsInfo(video as ImaVideoItem, videoGroup, playerConnector), playerConnector, container)
	}

	private fun initAdsInfo(info: AdsInfo?, playerConnector: IAdsPlayerConnector, container: ViewGroup): Boolean {
		if (info != null) {
			// Reused across videos rather than recreated.
			imaAds = if (imaAds == null) ImaAds(this) else imaAds
			// LOADING is emitted before init and prepare, so observers see it first.
			changeState(AdsState.LOADING)
			imaAds!!.init()
			imaAds!!.prepare(info, playerConnector, container)
		} else {
			// Nothing to show, so any previous ads are cleared.
			if (imaAds != null) imaAds!!.clear()
			/** Ads wasn't generated */
			return false
		}
		return true
	}

	override fun onPlaylistAdsItem(imaVideoItem: ImaVideoItem, videoGroup: ImaVideoGroup, playerConnector: IAdsPlayerConnector,
								   relatedView: View, imaAdsContainer: ViewGroup): Boolean {
		DPLog.dt(LogTags.ADS_MANAGER, "onPlaylistAdsItem")
		val info = generateAdsInfo(
			imaVideoItem,
			videoGroup,
			object : IAdsSurfaceConnector {
				// Read on each access, so the size is the container's size at that time.
				override val videoSurfaceWidth: Int
					get() = imaAdsContainer.width

				override val videoSurfaceHeight: Int
					get() = imaAdsContainer.height
			},
			imaVideoItem.itemsAdsItem
		)
		return initAdsInfo(info, playerConnector, imaAdsContainer)
	}

	override fun onVideoCompleted(): Boolean {
		// With no ads instance, completion is reported as true.
		return if (imaAds != null) imaAds!!.onVideoCompleted() else true
	}

	override fun generateAdsInfo(videoItem: ImaVideoItem, videoGroup: ImaVideoGroup, surfaceConnector: IAdsSurfaceConnector,
								 forcedPlaylistAdsItem: AdsItem?): AdsInfo? {
		DPLog.d(LogTags.ADS_MANAGER, "generateVideoAdsInfo")
		if (forcedPlaylistAdsItem != null) {
			// A forced item bypasses isAdsRequired and the frequency counters, and the config
			// passed may be null.
			val info = generateAdsInfo(getActiveConfig(), forcedPlaylistAdsItem, videoItem, videoGroup, surfaceConnector)
			if (info != null) {
				info.type = AdsInfo.Type.PlylistItem
				return info
			} else {
				return null
			}
		}
		if (!isAdsRequired || !videoItem.isAdsCompatible) {
			DPLog.it(TAG, "Skipping ads for [%s]", videoItem.itemsTitle)
			return null
		}

		val cfg = getActiveConfig() ?: return null

		DPLog.dt(TAG, "Current ads config: %s", getActiveConfig())
		// Example with frequency [2, 3] after clear. Video 1 resets and shows ads, and video 2
		// counts 2. Video 3 matches 2, so it shows ads and moves the index to 1. Videos 4 and 5
		// count up to 3, and video 6 matches 3, shows ads and moves the index back to 0. A null
		// entry is never reached.
		val videosCountForTag = cfg.frequency[frequencyIndex]
		val isFrequencyReached = videosCountForTag != null && videosCountForTag == videosAfterAdsCount
		// Ads are shown for the first video after a reset and whenever the frequency is reached
		val reset = !isCounterStarted || isFrequencyReached
		isCounterStarted = true
		if (reset) {
			videosAfterAdsCount = 1
		} else {
			videosAfterAdsCount++
		}
		if (isFrequencyReached) {
			frequencyIndex = (frequencyIndex + 1) % cfg.frequency.size
			DPLog.dt(TAG, "Frequency index changed: [%s]", frequencyIndex)
		}
		// Runs on every counted video, whether or not ads are generated.
		refreshOffsets()
		return if (reset) {
			generateAdsInfo(cfg, cfg.source as AdsItem, videoItem, videoGroup, surfaceConnector)
		} else null
	}

	fun generateAdsInfo(adsConfig: AdsConfig?,
						src: AdsItem,
						videoItem: ImaVideoItem,
						videoGroup: ImaVideoGroup,
						surfaceConnector: IAdsSurfaceConnector): AdsInfo? {
		var presenter: AdsPresenter? = null
		// VMAP is checked before VAST; if the item is neither, the result is null.
		if (src.isVmap) {
			presenter = VmapAdsPresenter()
		} else if (src.isVast) {
			presenter = VastAdsPresenter()
		}
		return presenter?.generateAdsInfo(adsConfig, src, videoItem, videoGroup, surfaceConnector)
	}

	companion object {
		private val TAG = LogTags.ADS
	}
}
