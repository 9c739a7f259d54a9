package co.cytero.core.api.model

import com.google.gson.annotations.SerializedName

/**
 * The caller's address as the server sees it.
 */
class ClientInfo {
    /**
     * Null when the response has no ip field.
     */
    @SerializedName("ip")
    var ip: String? = null
}
