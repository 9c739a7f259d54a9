/*
 * Carries a single VideoItem as the payload of this event.
 */
package co.cytero.videoapp.ui.event

import co.cytero.core.api.model.VideoItem

class BelsarioConnected(val video: VideoItem)
