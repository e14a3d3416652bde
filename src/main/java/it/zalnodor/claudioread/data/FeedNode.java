/*
 * Immutable pair of a Feed and a count, with value-based equality and hashing.
 */
package it.zalnodor.claudioread.data;

public final class FeedNode {
    public final Feed feed;
    public final int count;

    public FeedNode(Feed feed, int count) {
        this.feed = feed;
        this.count = count;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof FeedNode) {
                FeedNode other = (FeedNode) obj;
                // The feed must not be null, or this call throws.
                return feed.equals(other.feed) && count == other.count;
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Example: a feed hash of 7 and a count of 3 give 3 + 7 × 31 = 220.
        return Integer.hashCode(count) + (feed.hashCode() * 31);
    }

    @Override
    public String toString() {
        return "FeedNode(feed=" + feed + ", count=" + count + ")";
    }
}
