package it.zalnodor.claudioread.data

/** Riga leggera per l'elenco articoli. */
data class ArticleRow(
    val id: Long, val feedId: String, val feedTitle: String, val iconUrl: String?,
    val title: String, val excerpt: String, val imageUrl: String?,
    val published: Long, val isRead: Boolean, val isStarred: Boolean,
)
