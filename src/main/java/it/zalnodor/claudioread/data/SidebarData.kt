/*
 * Holds a total, folder nodes and separate loose feed nodes.
 */
package it.zalnodor.claudioread.data

data class SidebarData(
    val total: Int,
    val folders: List<FolderNode>,
    val looseFeeds: List<FeedNode>,
)
