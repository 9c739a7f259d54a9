/*
 * Base ViewModel that injects a data repository and prepare manager from the application component
 * when it is built, and holds a CompositeDisposable that is cleared in onCleared.
 */
package co.cytero.videoapp.ui.util

import android.arch.lifecycle.ViewModel

import co.cytero.common.data.IDataRepository
import co.cytero.common.data.PrepareManager
import co.cytero.core.util.DPLog
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.util.LogTags

import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

abstract class DataViewModel : ViewModel() {
  
  @Inject lateinit var dataRepository: IDataRepository
  @Inject lateinit var prepareManager: PrepareManager
  
  val compositeDisposable = CompositeDisposable()
  
  /**
   * Runs before any subclass initializers, so the injected fields are set by then.
   */
  init {
    CyteroApplication.getInstance().appComponent.inject(this)
  }
  
  override fun onCleared() {
    DPLog.it(LogTags.VIEW_MODEL, "DataViewModel cleared")
    super.onCleared()
    compositeDisposable.clear()
  }
}
