/*
 * Describes one feed entry as decoded by kotlinx.serialization.
 */
package it.zalnodor.claudioread.net

import kotlinx.serialization.Serializable

/**
 * Only id is required; any other key missing from the input takes its default of null, zero or an
 * empty list.
 */
@Serializable
data class Item(
    val id: String,
    val title: String? = null,
    val published: Long = 0,
    val crawlTimeMsec: String? = null,
    val author: String? = null,
    val canonical: List<Link> = emptyList(),
    val alternate: List<Link> = emptyList(),
    val summary: Content? = null,
    val content: Content? = null,
    val categories: List<String> = emptyList(),
    val origin: Origin? = null,
    val enclosure: List<Link> = emptyList(),
)
