/*
 * Builds the subscription request body from a purchase. The bundle and plan come from its JSON
 * developer payload, and its receipt and signature go into gatewayData.
 */
package co.cytero.core.api.model.request

import co.cytero.core.api.model.util.string
import co.cytero.core.billing.Purchase

import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * Subscription request
 *
 * ```
 * {
 *    "bundleId": {bundle id},
 *    "planType": {plan type},
 *    "gatewayData": {
 *      "receipt": {...},
 *      "signature": {...}
 *    }
 * }
 * ```
 */
class ReceiptRequest(
    val bundleId: String,
    val planType: String,
    val gateway: String? = null,
    val gatewayData: GatewayData
) {
    /**
     * Parses developerPayload as a JSON object and passes it on to the two-argument constructor.
     */
    constructor(purchase: Purchase) : this(
        JsonParser().parse(purchase.developerPayload).asJsonObject,
        purchase
    )

    /**
     * On this path gateway is always null.
     */
    constructor(payload: JsonObject, purchase: Purchase) : this(
        payload.string("bundleId"),
        payload.string("planType"),
        null,
        GatewayData(purchase)
    )

    /**
     * Equality compares bundleId only.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is ReceiptRequest) return false
        return other.bundleId == bundleId
    }

    /**
     * Combines all four fields with the multiply-by-31 pattern, and a null gateway counts as 0.
     */
    override fun hashCode(): Int {
        var result = bundleId.hashCode()
        result = 31 * result + planType.hashCode()
        result = 31 * result + (gateway?.hashCode() ?: 0)
        result = 31 * result + gatewayData.hashCode()
        return result
    }

    override fun toString(): String {
        return "ReceiptRequest [bundleId=$bundleId, planType=$planType, gatewayData=$gatewayData]"
    }
}
