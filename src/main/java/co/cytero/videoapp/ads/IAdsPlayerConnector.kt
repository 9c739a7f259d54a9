/*
 * Adds playback position, duration and the IMA ads manager callback to surface size.
 */
package co.cytero.videoapp.ads

interface IAdsPlayerConnector : IAdsSurfaceConnector {
	val currentPosition: Long
	val duration: Long

	fun onIMAAdsLoaded(adsManager: com.google.ads.interactivemedia.v3.api.AdsManager)
}
