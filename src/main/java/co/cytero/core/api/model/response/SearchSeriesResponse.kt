/*
 * Series search result, holding the matches as a list of VideoItem.
 */
package co.cytero.core.api.model.response

import co.cytero.core.api.model.VideoItem

class SearchSeriesResponse(val videos: ArrayList<VideoItem>)
