package co.cytero.core.api.model

/**
 * What the ads code reads from a playable item to build ad requests.
 */
interface ImaVideoItem {
    val isAdsCompatible: Boolean
    val sourceUid: String?
    val itemsUid: String?
    val itemsAdsItem: AdsItem?
    val itemsDuration: Long
    val itemsTitle: String?
    val itemsDescription: String?
    val seriesUid: String?
    val categoryName: String?
}
