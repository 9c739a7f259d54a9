/*
 * Gson body pairing a new email address with a password.
 */
package co.cytero.common.data

import com.google.gson.annotations.SerializedName

data class ChangeEmailBody(
    @SerializedName("email")
    val email: String,

    @SerializedName("password")
    val password: String
)
