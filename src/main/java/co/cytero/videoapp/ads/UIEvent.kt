/*
 * UI events that make AdsManager force-stop IMA ads and go back to IDLE.
 */
package co.cytero.videoapp.ads

enum class UIEvent {
	VIDEO_CHANGED,
	BACK_PRESSED,
	CHROMECAST_CONNECTED,
	ACTIVITY_DESTROYED
}
