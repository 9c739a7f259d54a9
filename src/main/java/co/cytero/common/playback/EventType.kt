/*
 * Defines the player event kinds used with onPlayerEvent; ERROR alone.
 */
package co.cytero.common.playback

enum class EventType {
    ERROR
}
