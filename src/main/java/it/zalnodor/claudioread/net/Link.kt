/*
 * Holds one link; href and url default to empty strings, type to null.
 */
package it.zalnodor.claudioread.net

import kotlinx.serialization.Serializable

@Serializable
data class Link(
    val href: String = "",
    val url: String = "",
    val type: String? = null,
)
