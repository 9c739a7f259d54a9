/*
 * Supplies the current video surface width and height for building ads.
 */
package co.cytero.videoapp.ads

interface IAdsSurfaceConnector {
	val videoSurfaceWidth: Int

	val videoSurfaceHeight: Int
}
