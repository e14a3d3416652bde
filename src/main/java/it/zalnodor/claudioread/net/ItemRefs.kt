/*
 * Holds optional item references and a continuation string, both defaulting to null.
 */
package it.zalnodor.claudioread.net

import kotlinx.serialization.Serializable

@Serializable
data class ItemRefs(
    val itemRefs: List<ItemRef>? = null,
    val continuation: String? = null,
)
