/*
 * Converts a bundle JSON object into a Subscription, or returns null when the input is null, the
 * bundle is disabled or it has no Android product id. Both rejections are logged with the bundle
 * name. Otherwise it reads the payment plan, prefers discounted prices over regular amounts, reads
 * trial details only when a trial exists, and reads an optional purchase block whose availableTo
 * date goes through the Gson context.
 */
package co.cytero.core.api.model.serializer

import co.cytero.core.api.model.Subscription
import co.cytero.core.api.model.util.array
import co.cytero.core.api.model.util.boolean
import co.cytero.core.api.model.util.child
import co.cytero.core.api.model.util.int
import co.cytero.core.api.model.util.optString
import co.cytero.core.api.model.util.string
import co.cytero.core.api.model.util.stringArray
import co.cytero.core.util.DPLog
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import java.util.Date

class SubscriptionDeserializer : JsonDeserializer<Subscription?> {
    val TAG: String = "CoreLogTags.API"

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): Subscription? {
        if (json == null) return null
        val data = json.asJsonObject
        val name = data.string("name")
        val enabled = data.boolean("enabled")
        if (!enabled) {
            DPLog.wt(TAG, "Bundle [%s] is not enabled", name)
            return null
        }
        // The product id is read from appPlatforms.android.productId, and a null at any step of
        // that chain rejects the bundle.
        val platforms = data.child("appPlatforms")
        val product = platforms?.child("android")?.string("productId")
        if (product == null) {
            DPLog.wt(TAG, "Bundle [%s] product is null", name)
            return null
        }
        // A bundle that passes both checks must carry bundlePaymentPlan, or the !! throws.
        val paymentPlan = data.child("bundlePaymentPlan")!!
        val planType = paymentPlan.string("planType")
        // Only the first plan's type is read, and it becomes paymentFrequency.
        val planType0 = paymentPlan.array("plans")?.get(0)?.asJsonObject?.string("type")
        val priceDiscounted = data.optString("discountedPrice")
        // A discounted price wins when present: with discountedPrice "4.99" and amount "9.99",
        // price is "4.99", and without a discount it falls back to amount. The annual price works
        // the same way.
        val price = priceDiscounted ?: data.optString("amount")
        val priceAnnualDiscounted = data.optString("discountedAnnualPrice")
        val priceAnnual = priceAnnualDiscounted ?: data.optString("amountAnnual")
        val trialAvailable = data.boolean("trialPeriod")
        // When trialPeriod is false, duration is 0 and the unit null, whatever the JSON holds.
        val trialLength = if (trialAvailable) data.int("trialDuration") else 0
        val trialUnitStr = if (trialAvailable) data.string("trialDurationUnit") else null
        val punrchaseId: String?
        val purchaseStatus: String?
        val nextPaymentDate: Date?
        if (data.has("purchase")) {
            val purchase = data.child("purchase")
            punrchaseId = purchase!!.string("_id")
            purchaseStatus = purchase.string("status")
            // Parsing through the context applies its Date handling, and a null context leaves the
            // date null.
            nextPaymentDate = context?.deserialize(purchase["availableTo"], Date::class.java)
        } else {
            punrchaseId = null
            purchaseStatus = null
            nextPaymentDate = null
        }

        val bundle = Subscription(
            id = data.string("_id"),
            productId = product,
            title = name,
            description = data.optString("description"),
            price = price,
            annualPrice = priceAnnual,
            hasTrialPeriod = trialAvailable,
            trialDuration = trialLength,
            trialDurationUnit = trialUnitStr,
            planType = planType,
            paymentFrequency = planType0,
            channels = data.stringArray("channels"),
            purchaseId = punrchaseId,
            purchaseStatus = purchaseStatus,
            purchaseAvailableTo = nextPaymentDate,
            isRecurring = data.boolean("recurring")
        )
        return bundle
    }

}
