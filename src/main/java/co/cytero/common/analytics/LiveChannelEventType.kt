/*
 * Live channel event kinds, each carrying the string sent to the API.
 */
package co.cytero.common.analytics

enum class LiveChannelEventType(val event: String) {
    SKIP("skip")
}
