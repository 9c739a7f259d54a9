/*
 * Tracks the loading phase of paged items by ID and announces each successful load on a stream of
 * item IDs. Callers mark a start, then either done or error, and getState reads the current phase.
 */
package co.cytero.common.data

import co.cytero.core.api.model.response.IVideosResponse
import co.cytero.core.util.DPLog

import io.reactivex.ObservableSource
import io.reactivex.subjects.PublishSubject

import java.util.HashMap

open class LoadingItemsState {

    private val loadingState = HashMap<String, State>()

    enum class State {
        DEF,
        IDLE,
        LOADING,
        ALL_DATA_LOADED
    }

    fun onLoadingStart(itemId: String) {
        DPLog.d("Loading start for: $itemId")
        loadingState[itemId] = State.LOADING
    }

    fun onLoadingDone(itemId: String, response: IVideosResponse<*>) {
        DPLog.d("Loading done for: $itemId")
        // For example, a response whose hasMore() is false moves the item to ALL_DATA_LOADED,
        // marking its last page.
        loadingState[itemId] = if (response.hasMore()) State.IDLE else State.ALL_DATA_LOADED
        itemChangedSubject.onNext(itemId)
    }

    fun onLoadingError(itemId: String, throwable: Throwable) {
        DPLog.e("Loading error for: $itemId", throwable)
        // An error puts the item back to IDLE without emitting, so subscribers hear only of
        // successful loads.
        loadingState[itemId] = State.IDLE
    }

    fun getState(itemId: String): State {
        // IDs never marked report DEF.
        return loadingState[itemId] ?: State.DEF
    }

    /**
     * A PublishSubject, so a subscriber receives only IDs emitted after it subscribes.
     */
    private val itemChangedSubject = PublishSubject.create<String>()

    fun onItemChanged(baseItemId: String?): ObservableSource<String> {
        // A null baseItemId matches nothing, because only non-null IDs are ever emitted.
        return itemChangedSubject.filter { s -> s == baseItemId }
    }
}
