/*
 * Gson-mapped reply whose only field is the "success" flag.
 */
package co.cytero.common.data

import com.google.gson.annotations.SerializedName

class ChangeUserDetailsResponse(
    @SerializedName("success")
    val success: Boolean
)
