/*
 * Serializable wrapper around one text field, which decodes to empty when the field is missing.
 */
package it.zalnodor.claudioread.net

import kotlinx.serialization.Serializable

@Serializable
data class Content(
    val content: String = "",
)
