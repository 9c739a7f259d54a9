/*
 * Gson-mapped reply holding one boolean, read from the key "success".
 */
package co.cytero.common.data

import com.google.gson.annotations.SerializedName

class ChangePasswordResponse(
    @SerializedName("success")
    val success: Boolean
)
