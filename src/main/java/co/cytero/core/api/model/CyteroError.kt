package co.cytero.core.api.model

import com.google.gson.annotations.SerializedName

/**
 * Error body of a refused request; code 121 means the content is geoblocked.
 */
class CyteroError(
    @SerializedName("code") val code: Int,
    @SerializedName("message") val message: String?
)
