package it.zalnodor.claudioread.data

/** What the article list shows: everything, one folder, or one feed. */
sealed interface Selection {
    data object All : Selection
    data class Folder(val name: String) : Selection
    data class Feed(val id: String) : Selection
}
