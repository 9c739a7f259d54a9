/*
 * Holds the gender and birth date being edited; both are null until set.
 */
package co.cytero.videoapp.ui.userinfo.edit.details

import java.util.Calendar

class EditDetailsModel {
    var mGender: Gender? = null

    var mDateOfBirth: Calendar? = null
}
