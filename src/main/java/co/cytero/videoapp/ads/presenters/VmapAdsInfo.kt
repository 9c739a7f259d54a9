package co.cytero.videoapp.ads.presenters

/**
 * Provides information required for ad video play using Vmap XML.
 */
class VmapAdsInfo(val url: String) : AdsInfo() {

    /**
     * The VMAP variant passes the filled tag URL itself for the player to fetch.
     */
    override val adTagUrl: String?
        get() = url
}
