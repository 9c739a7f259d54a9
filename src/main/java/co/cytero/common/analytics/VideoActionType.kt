package co.cytero.common.analytics

/**
 * The value, not the enum name, is what gets sent.
 */
enum class VideoActionType(val value: String) {
    /**
     * Send value: the constant names are upper case and differ from these strings.
     */
    SKIP("skip"),
    FAIL("fail"),
    LOAD("load"),
    AD_IMPRESSION("adImpression"),
    AD_LOAD("adLoad"),
    EIGHTY_PERCENT("eightyPercent"),
    END("end")
}
