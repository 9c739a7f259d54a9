/*
 * Gson-filled name and uid pair; each stays null when its key is missing.
 */
package co.cytero.core.api.model

import com.google.gson.annotations.SerializedName

class LiveChannelCategory {
    @SerializedName("name")
    var name: String? = null

    @SerializedName("uid")
    var uid: String? = null
}
