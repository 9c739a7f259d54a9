/*
 * Exposes the channel details stored in the app database to a subscriptions screen as LiveData,
 * queried once when the view model is built. The nested factory lets ViewModelProvider build it
 * with the Activity it needs.
 */
package co.cytero.videoapp.ui.fragment.subscriptions

import android.app.Activity
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import co.cytero.core.BaseCyteroApplication
import co.cytero.core.db.model.DbChannelDetails

class SubscriptionsViewModel(activity: Activity) : ViewModel() {

    val channels: LiveData<List<DbChannelDetails>>

    init {
        val application = BaseCyteroApplication.get(activity)
        channels = application.db.channelDetailsDao().getAll()
    }

    class NewInstanceFactory(val activity: Activity) : ViewModelProvider.NewInstanceFactory() {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // The requested modelClass is ignored, so this factory must only be used to obtain a
            // SubscriptionsViewModel.
            return SubscriptionsViewModel(activity) as T
        }
    }
}
