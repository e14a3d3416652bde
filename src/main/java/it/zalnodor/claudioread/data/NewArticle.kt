/*
 * Immutable record of one article, carrying its feed's id and title plus read and starred flags.
 */
package it.zalnodor.claudioread.data

data class NewArticle(
    val id: Long,
    val feedId: String,
    val feedTitle: String,
    val title: String,
    val author: String?,
    val url: String?,
    val content: String,
    val excerpt: String,
    val imageUrl: String?,
    val published: Long,
    val isRead: Boolean,
    val isStarred: Boolean,
)
