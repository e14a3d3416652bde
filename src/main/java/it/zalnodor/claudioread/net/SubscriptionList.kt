/*
 * Serializable holder for subscriptions; a missing list decodes as empty.
 */
package it.zalnodor.claudioread.net

import kotlinx.serialization.Serializable

@Serializable
data class SubscriptionList(val subscriptions: List<Subscription> = emptyList())
