/*
 * Request body naming the purchase to unsubscribe by its id.
 */
package co.cytero.core.api.model.request

data class UnsubscribeRequest(
    val purchaseId: String
)
