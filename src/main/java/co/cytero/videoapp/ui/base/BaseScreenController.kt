/*
 * Base for screen logic tied to a fragment's lifecycle. The constructor registers the controller
 * as an observer of the fragment's lifecycle, and subclasses pass their Rx subscriptions to
 * disposeOnDestroy. When the fragment reaches ON_DESTROY, every subscription collected so far is
 * disposed.
 */
package co.cytero.videoapp.ui.base

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import android.content.res.Configuration
import android.support.v4.app.Fragment

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Screen logic kept beside a fragment: its subscriptions end when the fragment is destroyed.
 */
abstract class BaseScreenController(fragment: Fragment) : LifecycleObserver {
    private val destroyDisposables = CompositeDisposable()

    init {
        fragment.lifecycle.addObserver(this)
    }

    fun disposeOnDestroy(disposable: Disposable) {
        destroyDisposables.add(disposable)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // clear() disposes the collected subscriptions but leaves the container usable, so a
        // disposable added after destroy is still tracked rather than disposed at once as it would
        // be after dispose().
        destroyDisposables.clear()
    }

    open fun onConfigurationChanged(newConfig: Configuration) {
    }
}
