/*
 * Gson-mapped reply that carries only the boolean under "success".
 */
package co.cytero.common.data

import com.google.gson.annotations.SerializedName

class ChangeEmailResponse(
    @SerializedName("success")
    val success: Boolean
)
