/*
 * Turns an ad item into a VAST-based ad result. The inherited URL generation fills the tag
 * template, and the filled URL is wrapped in a VMAP document with one linear ad break per
 * configured offset, all pointing at the same tag. Without a config, a single break at "start" is
 * produced.
 */
package co.cytero.videoapp.ads.presenters

import co.cytero.core.api.model.AdsConfig
import co.cytero.core.api.model.AdsItem
import co.cytero.core.api.model.ImaVideoGroup
import co.cytero.core.api.model.ImaVideoItem
import co.cytero.videoapp.ads.IAdsSurfaceConnector

import java.util.concurrent.TimeUnit

/**
 * Responsible for providing ads configuration using Vast ads tag.
 */
class VastAdsPresenter : AdsPresenter() {

    override fun generateAdsInfo(adsConfig: AdsConfig?, adsItem: AdsItem, video: ImaVideoItem, videoGroup: ImaVideoGroup, surfaceConnector: IAdsSurfaceConnector): AdsInfo? {
        // When generateUrl yields null (no URL builder for the source, or no template built), no
        // ads info is returned.
        return generateUrl(adsItem, video, videoGroup, surfaceConnector)?.let { adTagUrl ->
            VastAdsInfo(buildXml(adsConfig, adTagUrl))
        }
    }

    /**
     * Builds XML response required for ima player to read.
     *
     * @param adsConfig configuration of ads.
     * @param url link to responding ad tag url (part of xml).
     */
    private fun buildXml(adsConfig: AdsConfig?, url: String): String {
        val stringBuilder = StringBuilder()
        stringBuilder.append("<vmap:VMAP xmlns:vmap=\"http://www.iab.net/videosuite/vmap\" version=\"1.0\">")

        if (adsConfig != null) {
            // Offsets are seconds: values below 1 become "start", others HH:MM:SS.000, e.g. 3725
            // gives 1 h, 125 % 3600 / 60 = 2 min, 3725 % 60 = 5 s, so 01:02:05.000. An empty
            // offsets list produces a VMAP with no breaks.
            adsConfig.offsets.forEach { time ->
                appendOffset(stringBuilder, if (time < 1) "start" else String.format("%02d:%02d:%02d.000", TimeUnit.SECONDS.toHours(time.toLong()), time.toLong() % 3600 / 60, time.toLong() % 60), url)
            }
        } else {
            appendOffset(stringBuilder, "start", url)
        }
        stringBuilder.append("</vmap:VMAP>")

        return stringBuilder.toString()
    }

    /**
     * The URL sits in a CDATA section, so ampersands in its query string need no XML escaping.
     */
    private fun appendOffset(stringBuilder: StringBuilder, offsetRepresentation: String, url: String) = stringBuilder.append("<vmap:AdBreak timeOffset=\"$offsetRepresentation\" breakType=\"linear\"><vmap:AdSource allowMultipleAds=\"false\" followRedirects=\"true\"><vmap:AdTagURI templateType=\"vast3\"><![CDATA[$url]]></vmap:AdTagURI></vmap:AdSource></vmap:AdBreak>")

}
