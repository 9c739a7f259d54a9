/*
 * Declares package-level constants for a log tag and an update delay.
 */
@file:JvmName("CommonPlaybackManagerKt")

package co.cytero.common.playback

const val TAG = "CommonPlaybackManager"
const val UPDATE_DELAY = 16
