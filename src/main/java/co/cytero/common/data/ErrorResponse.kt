/*
 * Gson model for an error body with name, message and msg fields.
 */
package co.cytero.common.data

import com.google.gson.annotations.SerializedName

data class ErrorResponse(
    @SerializedName("name") val name: String,
    @SerializedName("message") val message: String,
    @SerializedName("msg") val msg: String
)
