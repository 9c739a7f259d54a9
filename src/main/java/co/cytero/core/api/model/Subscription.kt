/*
 * Describes a purchasable subscription plan with its pricing, trial and purchase details, plus
 * string constants for plan types, payment frequencies and a canceled status. Equality rests on id
 * alone, while the hash mixes several fields, and toString prints a short summary.
 */
package co.cytero.core.api.model

import java.io.Serializable
import java.util.Date

/**
 * Represents a purchasable subscription package (no user information)
 */
data class Subscription(val id: String,
                        val productId: String,
                        val title: String,
                        val description: String?,
                        val price: String?,
                        val annualPrice: String?,
                        val hasTrialPeriod: Boolean,
                        val trialDuration: Int,
                        val trialDurationUnit: String?,
                        val planType: String, /* PLAN_ONE_TIME | PLAN_MONTHLY | PLAN_ANNUAL */
                        val paymentFrequency: String?, /* FREQ_MONTHLY | FREQ_ANNUAL */
                        val channels: Array<String>?,
                        val purchaseId: String?,
                        val purchaseStatus: String?,
                        val purchaseAvailableTo: Date?,
                        val isRecurring: Boolean): Serializable {

    /**
     * Two subscriptions are equal whenever their ids match, whatever the other fields hold.
     */
    override fun equals(other: Any?): Boolean {
        if (other is Subscription) return this.id == other.id;
        return false;
    }

    /**
     * Folds id, title, productId, the optional description and planType using the usual 31
     * multiplier; a null description is skipped rather than hashed.
     */
    override fun hashCode(): Int {
        var result = 0
        result = 31 * result + id.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + productId.hashCode()
        if (description != null) {
            result *= 31
            result += description.hashCode()
        }
        result *= 31
        result += planType.hashCode()
        return result;
    }

    override fun toString(): String {
        return "Subscription [title=$title, product=$productId, id=$id, planType=$planType]"
    }

    companion object {
        @JvmStatic
        val PLAN_MONTHLY = "MONTHLY"
        @JvmStatic
        val PLAN_ANNUAL = "ANNUAL"
        @JvmStatic
        val PLAN_ONE_TIME = "ONE_TIME"
        @JvmStatic
        val FREQ_MONTHLY = "month"
        @JvmStatic
        val FREQ_ANNUAL = "year"
        @JvmStatic
        val FREQ_ONE_TIME = "single"
        @JvmStatic
        val STATUS_CANCELED = "canceled"
    }
}
