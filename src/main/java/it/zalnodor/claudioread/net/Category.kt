/*
 * Serializable record pairing a required id with an optional label, null when absent.
 */
package it.zalnodor.claudioread.net

import kotlinx.serialization.Serializable

@Serializable
data class Category(
    val id: String,
    val label: String? = null,
)
