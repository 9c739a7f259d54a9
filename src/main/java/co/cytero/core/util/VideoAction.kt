/*
 * Enumerates video playback milestones, from idle through to completed viewing.
 */
package co.cytero.core.util

enum class VideoAction {
    IDLE,
    VIDEO_VIEW,
    VIDEO_SKIP,
    VIDEO_80_WATCHED,
    VIDEO_COMPLETED
}
