/*
 * Paging contract: whether more pages exist, and the items just received.
 */
package co.cytero.core.api.model.response

import co.cytero.core.api.model.VideoItem

interface IVideosResponse<T : VideoItem> {
    fun hasMore(): Boolean

    fun receivedItems(): ArrayList<T>?
}
