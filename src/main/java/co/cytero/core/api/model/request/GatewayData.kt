/*
 * Pairs a purchase's receipt JSON with its signature, forming the gatewayData part of a receipt
 * request.
 */
package co.cytero.core.api.model.request

import co.cytero.core.billing.Purchase

import com.google.gson.JsonObject
import com.google.gson.JsonParser

data class GatewayData(val receipt: JsonObject, val signature: String) {

    /**
     * Parses originalJson, which must be a JSON object or asJsonObject throws.
     */
    constructor(purchase: Purchase) : this(
        JsonParser().parse(purchase.originalJson).asJsonObject,
        purchase.signature
    )

    /**
     * Prints only the receipt and leaves the signature out.
     */
    override fun toString(): String {
        return "GatewayData [receipt=$receipt]"
    }
}
