/*
 * Carries an optional playback error as an event whose type is always ERROR.
 */
package co.cytero.common.playback

class PlayerErrorEvent(val throwable: Throwable?) : PlayerEvent(EventType.ERROR)
