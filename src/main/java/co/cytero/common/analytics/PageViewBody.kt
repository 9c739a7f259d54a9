/*
 * Gson request body naming a viewed page under the key page.
 */
package co.cytero.common.analytics

import com.google.gson.annotations.SerializedName

data class PageViewBody(
    @SerializedName("page")
    val mPage: String
)
