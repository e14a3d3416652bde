/*
 * Holds a folder's name, a count and its feed nodes. Equality and hashing cover all three fields,
 * so nodes built from the same data compare and hash alike.
 */
package it.zalnodor.claudioread.data

/** A named folder of feeds. */
class FolderNode(val count: Int, val name: String, val feeds: List<FeedNode>) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FolderNode) return false
        return name == other.name && count == other.count && feeds == other.feeds
    }

    override fun hashCode(): Int = (name.hashCode() * 31 + count.hashCode()) * 31 + feeds.hashCode()

    override fun toString(): String = "FolderNode(name=$name, count=$count, feeds=$feeds)"
}
