package it.zalnodor.claudioread.net

import kotlinx.serialization.Serializable

/** One entry of [ItemRefs]: an item id in either the decimal or the long tag form. */
@Serializable
data class ItemRef(val id: String)
