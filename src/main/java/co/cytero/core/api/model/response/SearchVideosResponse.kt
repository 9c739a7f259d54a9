/*
 * Video search result, holding the matches as a list of VideoItem.
 */
package co.cytero.core.api.model.response

import co.cytero.core.api.model.VideoItem

class SearchVideosResponse(val videos: ArrayList<VideoItem>)
