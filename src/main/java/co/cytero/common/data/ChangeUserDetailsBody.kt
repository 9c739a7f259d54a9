package co.cytero.common.data

import com.google.gson.annotations.SerializedName

/**
 * gender is the API value (null when unspecified); dateOfBirth is yyyyMMdd as a number.
 */
data class ChangeUserDetailsBody(
    @SerializedName("firstName")
    val firstName: String,

    @SerializedName("lastName")
    val lastName: String,

    @SerializedName("gender")
    val gender: String?,

    @SerializedName("dateOfBirth")
    val dateOfBirth: Int?
)
