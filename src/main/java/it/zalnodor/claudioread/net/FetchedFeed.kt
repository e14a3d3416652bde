/*
 * Bundles a URL with its optional parsed feed, etag and lastModified values.
 */
package it.zalnodor.claudioread.net

data class FetchedFeed(
    val url: String,
    val feed: ParsedFeed?,
    val etag: String?,
    val lastModified: String?,
)
