package it.zalnodor.claudioread.data

/** The HTTP cache validators of a feed and when it was last fetched. */
data class FeedState(val etag: String?, val lastModified: String?, val lastFetch: Long)
