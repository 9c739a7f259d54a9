package co.cytero.common.data

import android.arch.lifecycle.ViewModel

import co.cytero.common.cache.ICacheRepository

import javax.inject.Inject

/**
 * Base for view models that read the cache and the repository; the fields are injected by
 * BaseViewModel_MembersInjector.
 */
open class BaseViewModel : ViewModel() {

    /**
     * Read only after injection; before that, access throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var cacheRepository: ICacheRepository

    @Inject
    lateinit var dataRepository: IDataRepository
}
