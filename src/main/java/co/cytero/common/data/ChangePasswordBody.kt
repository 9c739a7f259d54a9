/*
 * Gson body holding the current and the new password under their own keys.
 */
package co.cytero.common.data

import com.google.gson.annotations.SerializedName

data class ChangePasswordBody(
    @SerializedName("currentPassword")
    val currentPassword: String,

    @SerializedName("newPassword")
    val newPassword: String
)
