package co.cytero.core.billing

/**
 * A notifier of subscription finished. The success flag is relevant
 */
data class SubscriptionFinished(val success:Boolean)
