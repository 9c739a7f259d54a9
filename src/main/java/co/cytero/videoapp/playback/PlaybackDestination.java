/*
 * Names where playback runs: on this device or on a cast receiver.
 */
package co.cytero.videoapp.playback;

public enum PlaybackDestination {
    LOCAL,
    CAST
}
