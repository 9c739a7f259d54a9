/*
 * Carries the outcome of a video URL lookup: the playable address and its type, plus the access
 * flags, message and bundle ids used to classify failures.
 */
package co.cytero.common.data

data class UrlData(val success: Boolean = true,
                   val url: String?,
                   val urlType: String?,
                   val paidAccess: Boolean,
                   val requiresLogin: Boolean = false,
                   val isNotCytero: Boolean = false,
                   val message: String? = null,
                   val recommendedBundleId: String? = null,
                   val bundleIds: Array<String>? = null)
