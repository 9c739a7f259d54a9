package co.cytero.core.billing

/**
 * A notifier of subscription started.
 */
class SubscriptionStarted
