/*
 * Plain value for one entry: guid, title and content are required, while URL, author, image URL
 * and published time are optional.
 */
package it.zalnodor.claudioread.net

data class ParsedItem(
    val guid: String,
    val title: String,
    val url: String?,
    val author: String?,
    val content: String,
    val imageUrl: String?,
    val published: Long?,
)
