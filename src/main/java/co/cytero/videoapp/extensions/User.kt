/*
 * Converts the user's raw API strings into app types: the date of birth is parsed into a Calendar,
 * and the gender is matched to a Gender constant.
 */
package co.cytero.videoapp.extensions

import co.cytero.core.api.model.User
import co.cytero.videoapp.ui.userinfo.edit.details.Gender
import co.cytero.videoapp.util.DateUtils

import java.util.Calendar

fun User.getParsedDateOfBirth(): Calendar? {
    return dateOfBirth?.let { dob ->
        val calendar = Calendar.getInstance()
        val date = DateUtils.USER_DETAILS_DATE_FORMAT.parse(dob)
        calendar.timeInMillis = date.time
        // This return leaves the whole function from inside the inline let, so a null dateOfBirth
        // alone yields null.
        return calendar
    }
}

fun User.getParsedGender(): Gender {
    // A missing or unrecognised apiValue falls back to Gender.Unspecified.
    return gender?.let { gender ->
        Gender.values().firstOrNull { it.apiValue == gender }
    } ?: Gender.Unspecified
}
