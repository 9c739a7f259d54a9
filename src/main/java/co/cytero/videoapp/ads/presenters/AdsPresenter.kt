package co.cytero.videoapp.ads.presenters

import co.cytero.core.api.model.AdsConfig
import co.cytero.core.api.model.AdsItem
import co.cytero.core.api.model.ImaVideoGroup
import co.cytero.core.api.model.ImaVideoItem
import co.cytero.videoapp.ads.IAdsSurfaceConnector
import co.cytero.videoapp.ads.url.AdsURLBuilderFactory
import co.cytero.videoapp.util.AdsUtil

/**
 * Responsible for providing ads configuration
 */
abstract class AdsPresenter {

    /**
     * Generates ad url to play based on [adsSource] and [videoItem].
     */
    protected fun generateUrl(adsSource: AdsItem, videoItem: ImaVideoItem, videoGroup: ImaVideoGroup, surfaceConnector: IAdsSurfaceConnector): String? {
        // Returns null when no URL builder exists for the source or the builder yields no
        // template; otherwise placeholders in the template are filled from the video, group and
        // surface connector.
        return AdsURLBuilderFactory.adsURLBuilder(adsSource.source)?.buildURL(adsSource)?.let { urlTemplate ->
            AdsUtil.replacePlaceHolders(urlTemplate, videoItem, surfaceConnector, videoGroup)
        }
    }

    /**
     * Prepares [AdsInfo] based on [adsConfig] and [adsItem] within information of [video].
     */
    abstract fun generateAdsInfo(adsConfig: AdsConfig?, adsItem: AdsItem, video: ImaVideoItem, videoGroup: ImaVideoGroup, surfaceConnector: IAdsSurfaceConnector): AdsInfo?
}
