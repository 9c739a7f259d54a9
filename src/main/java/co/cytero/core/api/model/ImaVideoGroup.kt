package co.cytero.core.api.model

/**
 * What the ads code reads from the group (channel or playlist) an item plays in.
 */
interface ImaVideoGroup {
    /**
     * Both may be null, so readers must handle a group without code or title.
     */
    val channelsCode: String?
    val channelsTitle: String?
}
