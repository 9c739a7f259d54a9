/*
 * Base presenter that turns visibility changes into onShown and onHide calls and owns two disposal
 * scopes, one cleared on hide and one on detach. onAttached resets the attach scope and subscribes
 * to a subject fed by changeVisibility, so visibility reaches onShown and onHide only while
 * attached.
 */
package co.cytero.videoapp.ui.base

import android.content.res.Resources

import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.ui.IRouter

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject

abstract class BasePresenter<R : IRouter> : IPresenter<R> {
    val resources: Resources = CyteroApplication.getInstance().resources
    private var shownDisposables: CompositeDisposable? = null
    private var attachedDisposables: CompositeDisposable? = null
    /**
     * The subject starts false, so each new subscription first calls onHide, and
     * distinctUntilChanged drops later equal values.
     */
    private val visibilitySubject = BehaviorSubject.createDefault(false)
    override var router: R? = null

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
    }

    override fun onViewCreated() {

    }

    override fun onAttached() {
        // Disposing the old scope first ends the previous visibility subscription, so a reattach
        // does not subscribe twice.
        if (attachedDisposables != null && !attachedDisposables!!.isDisposed) {
            attachedDisposables?.dispose()
        }

        attachedDisposables = CompositeDisposable()

        val disposable = visibilitySubject
                .distinctUntilChanged()
                .subscribe { visible ->
                    if (visible) {
                        onShown()
                    } else {
                        onHide()
                    }
                }
        disposeOnDetached(disposable)
    }

    override fun onDetached() {
        attachedDisposables?.dispose()
    }

    open fun onShown() {
        // Each show gets a fresh scope. Before the first show, disposeOnHide adds nothing. After a
        // hide, it adds to a disposed scope, which disposes the item at once.
        shownDisposables = CompositeDisposable()
    }

    open fun onHide() {
        shownDisposables?.dispose()
    }

    override fun disposeOnHide(disposable: Disposable) {
        shownDisposables?.add(disposable)
    }

    override fun disposeOnDetached(disposable: Disposable) {
        attachedDisposables?.add(disposable)
    }

    @JvmName("disposeOnDetachedExt") fun Disposable.disposeOnDetached() = disposeOnDetached(this)

    override fun changeVisibility(visible: Boolean) {
        visibilitySubject.onNext(visible)
        onVisibilityChanged(visible)
    }

    override fun onBackPressed(): Boolean {
        return false
    }
}
