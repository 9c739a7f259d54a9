/*
 * Gson-mapped base with an _id; subclasses supply baseId and name.
 */
package co.cytero.core.api.model

import com.google.gson.annotations.SerializedName

abstract class VideoGroup {

    @SerializedName("_id")
    var id: String? = null

    abstract val baseId: String

    abstract val name: String

}
