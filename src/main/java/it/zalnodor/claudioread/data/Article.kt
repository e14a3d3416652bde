package it.zalnodor.claudioread.data

/** Articolo nello schermo di lettura (contenuto intero). */
data class Article(
    val id: Long, val feedId: String, val feedTitle: String,
    val title: String, val author: String?, val url: String?, val content: String,
    val published: Long, val isRead: Boolean, val isStarred: Boolean,
)
