package it.zalnodor.claudioread.sync

import it.zalnodor.claudioread.net.OpmlFeed

/** Where feeds and articles come from: the device itself ([LocalBackend]) or a server ([GReaderBackend]). */
interface SyncBackend {
    /** Brings feeds, new articles and their state into the database. */
    suspend fun pull()

    /** Sends the queued read / star changes. */
    suspend fun pushChanges()

    /** Subscribes to the feeds not already there; returns how many were added. */
    suspend fun importFeeds(feeds: List<OpmlFeed>): Int

    suspend fun subscribe(feedUrl: String, folder: String?)

    suspend fun unsubscribe(feedId: String)
}
