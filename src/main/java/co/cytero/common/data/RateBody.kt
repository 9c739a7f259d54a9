package co.cytero.common.data

import com.google.gson.annotations.SerializedName

/**
 * Gson body that sends the like flag as isLike, 1 for true and 0 for false.
 */
class RateBody(isLike: Boolean) {

    @SerializedName("isLike")
    val mLiked: Int = if (isLike) 1 else 0
}
