package co.cytero.videoapp.ads

import android.view.View
import android.view.ViewGroup

import co.cytero.core.api.model.AdsConfig
import co.cytero.core.api.model.AdsItem
import co.cytero.core.api.model.ImaVideoGroup
import co.cytero.core.api.model.ImaVideoItem
import co.cytero.core.api.model.VideoItem
import co.cytero.videoapp.ads.presenters.AdsInfo

import io.reactivex.Observable

interface IAdsManager {
	fun setBaseConfig(adsConfig: AdsConfig?)

	/**
	 * @param ignoreDefaultAdsConfig - true if default ads config should be ignored
	 */
	fun setVideosGroupAdsConfig(adsConfig: AdsConfig?, ignoreDefaultAdsConfig: Boolean)

	/* Delegated methods */
	/**
	 * @return true - if this video was handled as playlist ads, then video shouldn't playback
	 */
	fun onPlaylistAdsItem(imaVideoItem: ImaVideoItem, videoGroup: ImaVideoGroup, playerConnector: IAdsPlayerConnector, relatedView: View, imaAdsContainer: ViewGroup): Boolean

	/**
	 * @return true - if ads were prepared for this video
	 */
	fun onVideoPrepared(video: VideoItem, videoGroup: ImaVideoGroup, playerConnector: IAdsPlayerConnector, container: ViewGroup): Boolean

	/**
	 * True means the content may finish normally; also true when no IMA ads exist.
	 */
	fun onVideoCompleted(): Boolean

	fun onActivityPause()

	fun onActivityResume()

	fun onAdsStateChanged(): Observable<AdsState>

	/**
	 * Every listed event force-stops running ads and resets the state to IDLE.
	 */
	fun onUiEvent(uiEvent: UIEvent)

	/**
	 * Builds ads info for the video; a non-null [forcedAdsItem] is used as a playlist ads item.
	 * */
	fun generateAdsInfo(videoItem: ImaVideoItem, videoGroup: ImaVideoGroup, surfaceConnector: IAdsSurfaceConnector, forcedAdsItem: AdsItem? = null): AdsInfo?
}
