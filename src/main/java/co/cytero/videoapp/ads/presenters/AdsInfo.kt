package co.cytero.videoapp.ads.presenters

/**
 * What the ad player needs for one ad break: a tag URL to fetch or a ready response, and
 * whether the ad comes from the video itself or from its playlist.
 */
open class AdsInfo {

    open val adTagUrl: String? = null

    open val adsResponse: String? = null

    /**
     * Defaults to VideoItem; set it to PlylistItem for an ad that comes from the playlist.
     */
    var type: Type = Type.VideoItem

    enum class Type { VideoItem, PlylistItem }
}
