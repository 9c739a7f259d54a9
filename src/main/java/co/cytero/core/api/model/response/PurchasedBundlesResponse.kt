/*
 * List of purchased subscriptions, where items may be null.
 */
package co.cytero.core.api.model.response

import co.cytero.core.api.model.Subscription

data class PurchasedBundlesResponse(
    val items: List<Subscription>?
)
