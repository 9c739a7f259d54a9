/*
 * Keeps the current orientation in a subject and replays it to subscribers. It starts from the
 * application's configuration orientation at construction time, and setOrientation pushes each
 * later value.
 */
package co.cytero.videoapp.repositories

import co.cytero.videoapp.CyteroApplication

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

import javax.inject.Inject

class OrientationRepository @Inject constructor() : IOrientationRepository {

    /**
     * A BehaviorSubject gives every new subscriber the latest orientation at once, so it does not
     * need to wait for the next change.
     */
    private val orientation: BehaviorSubject<Int> =
            BehaviorSubject.createDefault(CyteroApplication.getInstance().resources.configuration.orientation)

    override fun setOrientation(newOrientation: Int) {
        orientation.onNext(newOrientation)
    }

    override fun onOrientationChanged(): Observable<Int> {
        // Repeated equal values are dropped, so setting the same orientation twice notifies only
        // once.
        return orientation.distinctUntilChanged()
    }

}
