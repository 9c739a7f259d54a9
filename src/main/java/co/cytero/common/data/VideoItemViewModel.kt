/*
 * Prepares the selected video item through an injected PrepareManager, keeping only the latest
 * selection's work alive.
 */
package co.cytero.common.data

import co.cytero.core.api.model.VideoItem
import co.cytero.core.util.DPLog
import co.cytero.videoapp.CyteroApplication
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class VideoItemViewModel : BaseViewModel() {
    @Inject
    lateinit var prepareManager: PrepareManager

    var itemCompositeDisposable = CompositeDisposable()

    init {
        // Injection runs during construction, so prepareManager is set before any onItemSelected
        // call.
        CyteroApplication.getInstance().appComponent.inject(this)
    }

    fun onItemSelected(videoItem: VideoItem) {
        // Clearing disposes the previous selection's preparation, so a quick reselection cannot
        // deliver a stale item; failures are only logged.
        itemCompositeDisposable.clear()

        itemCompositeDisposable.add(prepareManager.prepare(videoItem).subscribe({
            onItemPrepared(it)
        }) {
            DPLog.e(it)
        })
    }


    private fun onItemPrepared(it: VideoItem?) {
    }
}
