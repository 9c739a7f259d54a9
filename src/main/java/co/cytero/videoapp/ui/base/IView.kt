/*
 * View contract for showing and hiding a progress indicator.
 */
package co.cytero.videoapp.ui.base

interface IView {
    fun showProgress()
    fun hideProgress()
}
