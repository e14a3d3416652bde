/*
 * Serializable stream reference whose fields all have defaults, so a decode with any of its keys
 * absent still succeeds.
 */
package it.zalnodor.claudioread.net

import kotlinx.serialization.Serializable

@Serializable
data class Origin(
    val streamId: String = "",
    val title: String? = null,
    val htmlUrl: String? = null,
)
