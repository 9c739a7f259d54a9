package co.cytero.videoapp.ads.presenters

/**
 * Provides information required for ad video play using Vast tag.
 */
class VastAdsInfo(val xml: String) : AdsInfo() {

    /**
     * The VAST variant hands the player a ready XML document rather than a tag URL.
     */
    override val adsResponse: String?
        get() = xml
}
