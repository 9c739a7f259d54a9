/*
 * Contract for the edit-details presenter: save the first and last names, select a gender, change
 * or pick a birth date.
 */
package co.cytero.videoapp.ui.userinfo.edit.details

import co.cytero.videoapp.ui.MainRouter
import co.cytero.videoapp.ui.base.IPresenter

interface IEditDetailsPresenter : IPresenter<MainRouter> {
    fun onSaveClicked(firstName: String, lastName: String)
    fun onGenderSelected(gender: Gender)
    fun onDateSelected(year: Int, month: Int, dayOfMonth: Int)
    fun onDateChangeClicked()
}
