/*
 * Callback interface with one no-argument method that implementers run when notified.
 */
package co.cytero.videoapp.ui.event

interface OnMoreVideosNeededListener {
  fun onMoreVideosNeeded ()
}
