/*
 * Unlike the VAST variant, passes the filled tag URL straight to the player as a VMAP URL,
 * ignoring adsConfig entirely, and returns null when no URL can be generated.
 */
package co.cytero.videoapp.ads.presenters

import co.cytero.core.api.model.AdsConfig
import co.cytero.core.api.model.AdsItem
import co.cytero.core.api.model.ImaVideoGroup
import co.cytero.core.api.model.ImaVideoItem
import co.cytero.videoapp.ads.IAdsSurfaceConnector

/**
 * Responsible for providing ads configuration using Vmap XML.
 */
class VmapAdsPresenter : AdsPresenter() {

    override fun generateAdsInfo(adsConfig: AdsConfig?, adsItem: AdsItem, video: ImaVideoItem, videoGroup: ImaVideoGroup, surfaceConnector: IAdsSurfaceConnector): AdsInfo? = generateUrl(adsItem, video, videoGroup, surfaceConnector)?.let { VmapAdsInfo(it) }

}
