/*
 * Holds the Gson-parsed result of a second screen check: user, device id, and a success flag that
 * defaults to false.
 */
package co.cytero.tvapp.api

import co.cytero.core.api.model.User

import com.google.gson.annotations.SerializedName

class CheckSecondScreenResponse {
    @SerializedName("user")
    var user: User? = null

    @SerializedName("deviceId")
    var deviceId: String? = null

    @SerializedName("success")
    var success: Boolean = false
}
