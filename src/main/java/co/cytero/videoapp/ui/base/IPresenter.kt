/*
 * Presenter contract used by the base fragments: lifecycle callbacks, a nullable router, back
 * handling, hide and detach disposal scopes, and a visibility input.
 */
package co.cytero.videoapp.ui.base

import co.cytero.videoapp.ui.IRouter

import io.reactivex.disposables.Disposable

interface IPresenter<R : IRouter> {
    var router: R?

    fun onAttached()

    fun onViewCreated()

    fun onDetached()

    fun onVisibilityChanged(visible: Boolean) {

    }

    fun onBackPressed(): Boolean

    fun disposeOnHide(disposable: Disposable)

    fun disposeOnDetached(disposable: Disposable)

    fun changeVisibility(visible: Boolean)
}
