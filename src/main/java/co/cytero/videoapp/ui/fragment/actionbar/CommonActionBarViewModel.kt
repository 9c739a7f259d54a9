/*
 * Exposes whether the screen is landscape as LiveData. The value is first read from the
 * application's current configuration, then changed only through onOrientationChanged.
 */
package co.cytero.videoapp.ui.fragment.actionbar

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.content.res.Configuration
import co.cytero.videoapp.CyteroApplication

class CommonActionBarViewModel : ViewModel() {
    val inLandscape: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>().apply {
            val context = CyteroApplication.getInstance()
            val res = context.resources
            val isLand = res.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
            value = isLand
        }
    }

    fun onOrientationChanged(newOrientation: Int) {
        // Any orientation other than landscape, portrait or undefined alike, sets false.
        inLandscape.value = newOrientation == Configuration.ORIENTATION_LANDSCAPE
    }

    override fun onCleared() {
        super.onCleared()
    }
}
