/*
 * Serializable page of Item values, where a missing items key decodes to an empty list.
 */
package it.zalnodor.claudioread.net

import kotlinx.serialization.Serializable

@Serializable
data class StreamPage(val items: List<Item> = emptyList())
