/*
 * Contract for publishing screen orientation values and observing when they change.
 */
package co.cytero.videoapp.repositories

import io.reactivex.Observable

interface IOrientationRepository {
    fun setOrientation(newOrientation: Int)
    fun onOrientationChanged(): Observable<Int>
}
