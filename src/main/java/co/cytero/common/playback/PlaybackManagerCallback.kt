/*
 * Marker interface with no members, used as the callback type argument of playback managers.
 */
package co.cytero.common.playback

public interface PlaybackManagerCallback {
}
