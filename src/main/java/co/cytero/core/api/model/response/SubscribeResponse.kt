/*
 * Subscribe reply with an optional approvalLink, null when the key is absent.
 */
package co.cytero.core.api.model.response

import com.google.gson.annotations.SerializedName

data class SubscribeResponse(
    @SerializedName("approvalLink")
    val approvalLink: String?
)
