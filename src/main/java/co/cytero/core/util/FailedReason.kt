/*
 * Playback failure reasons, each carrying the code sent with FAIL events.
 */
package co.cytero.core.util

enum class FailedReason(val code: Int) {
    UNPLAYBLE(0), PRIVATE(1),
    UNAUTHORIZED(2), GEOBLOCKING(3)
}
