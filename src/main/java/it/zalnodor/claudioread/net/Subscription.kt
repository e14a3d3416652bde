/*
 * Serializable subscription in which only id has no default: title falls back to empty, categories
 * to an empty list, and the three URLs to null.
 */
package it.zalnodor.claudioread.net

import kotlinx.serialization.Serializable

@Serializable
data class Subscription(
    val id: String,
    val title: String = "",
    val categories: List<Category> = emptyList(),
    val url: String? = null,
    val htmlUrl: String? = null,
    val iconUrl: String? = null,
)
