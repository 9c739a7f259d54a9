package co.cytero.common.analytics

/**
 * The value, not the enum name, is what gets sent.
 */
enum class ShareType(val value: String) {
    /**
     * Constants may be renamed freely; editing a string changes the value sent.
     */
    VIDEO("video"),
    MOMENT("moment"),
    GIF("gif")
}
