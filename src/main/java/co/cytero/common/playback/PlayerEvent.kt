/*
 * Base event published by the player container, tagged with the EventType that subscribers filter
 * on.
 */
package co.cytero.common.playback

open class PlayerEvent(val eventType: EventType)
