/*
 * Keeps feeds and articles in the local database and fetches each feed itself. Subscribing
 * discovers a feed URL, adds the feed row, stores its items and records the validators in
 * feed_state. Each pull refreshes every feed, at most six at a time. A refresh reads the feed's
 * feed_state row to send the cached etag and last-modified, fills in a placeholder title or
 * missing site link, stores unseen items and rewrites the state row. Whether a feed_state row
 * exists decides if the keepDays cutoff applies. Changes made inside transactions are followed by
 * db.changed().
 */
package it.zalnodor.claudioread.sync

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import androidx.core.database.getStringOrNull
import it.zalnodor.claudioread.data.Db
import it.zalnodor.claudioread.data.Feed
import it.zalnodor.claudioread.data.FeedState
import it.zalnodor.claudioread.data.Html
import it.zalnodor.claudioread.data.NewArticle
import it.zalnodor.claudioread.data.Prefs
import it.zalnodor.claudioread.net.ApiException
import it.zalnodor.claudioread.net.FeedFetcher
import it.zalnodor.claudioread.net.OpmlFeed
import it.zalnodor.claudioread.net.ParsedFeed
import java.nio.ByteBuffer
import java.security.MessageDigest
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * [SyncBackend] that fetches every feed directly and keeps feeds and
 * articles in the local SQLite database.
 */
class LocalBackend(
    private val db: Db,
    private val prefs: Prefs,
    private val fetcher: FeedFetcher,
) : SyncBackend {

    /**
     * Replace a title that is only the feed URL and a missing site link with
     * what we just fetched, persist them if anything changed, and hand back
     * the updated row.
     */
    private fun completed(feed: Feed, parsed: ParsedFeed): Feed {
        val newName = if (feed.title == feed.url) {
            parsed.title.ifBlank { feed.title }
        } else {
            feed.title
        }
        // An existing site link is never overwritten; the parsed one is used only when it is null.
        val newSite = feed.htmlUrl ?: parsed.siteUrl
        // When nothing changed, this returns early and skips both the write and the changed()
        // notification.
        if (newName == feed.title && newSite == feed.htmlUrl) return feed
        val newIcon = faviconOf(newSite ?: feed.id)
        val updated = feed.copy(title = newName, htmlUrl = newSite, iconUrl = newIcon)
        val database = db.writableDatabase
        database.beginTransaction()
        try {
            database.update(
                "feeds",
                ContentValues().apply {
                    put("title", newName)
                    put("html_url", newSite)
                    put("icon_url", newIcon)
                },
                "id = ?",
                arrayOf(feed.id),
            )
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
            // This is in finally, so listeners are notified even when the update throws.
            db.changed()
        }
        return updated
    }

    override suspend fun subscribe(query: String, folder: String?) {
        val found = fetcher.discover(query)
        // When discovery yields no parsed feed, nothing is subscribed.
        val parsed = found.feed ?: return
        val target = found.url

        // A repeat subscription is ignored. The comparison is by id, which equals the URL for
        // feeds created here.
        if (db.feeds().any { it.id == target }) return

        val title = parsed.title.ifBlank { target }
        val site = parsed.siteUrl
        val feed = Feed(
            id = target,
            title = title,
            url = target,
            htmlUrl = site,
            iconUrl = faviconOf(site ?: target),
            folder = folder,
        )

        db.addFeed(feed)
        // Passing newFeed = true stores every item regardless of its age.
        store(feed, parsed, newFeed = true)
        // The state row is written after storing, so the next refresh sends these validators and
        // finds cached non-null. CONFLICT_REPLACE overwrites any earlier row, and last_fetch is in
        // epoch seconds.
        db.writableDatabase.insertWithOnConflict(
            "feed_state",
            null,
            ContentValues().apply {
                put("feed_id", target)
                put("etag", found.etag)
                put("last_modified", found.lastModified)
                put("last_fetch", System.currentTimeMillis() / 1000)
            },
            SQLiteDatabase.CONFLICT_REPLACE,
        )
    }

    override suspend fun importFeeds(feeds: List<OpmlFeed>): Int {
        // Duplicates are matched by URL, and feeds without a URL are left out of the set.
        val have = db.feeds().mapNotNull { it.url }.toSet()
        val added = feeds.filter { it.url !in have }
        for (opml in added) {
            // Imported feeds get no feed_state row and no articles, so their first pull treats
            // them as new and keeps every item.
            db.addFeed(
                Feed(
                    id = opml.url,
                    title = opml.title ?: opml.url,
                    url = opml.url,
                    htmlUrl = opml.siteUrl,
                    iconUrl = faviconOf(opml.siteUrl ?: opml.url),
                    folder = opml.folder,
                ),
            )
        }
        // The count covers only entries whose URL was not already subscribed.
        return added.size
    }

    override suspend fun unsubscribe(feedId: String) {
        val database = db.writableDatabase
        // The three deletes share one transaction, so the feed, its state and its articles go
        // together.
        database.beginTransaction()
        try {
            database.delete("feeds", "id = ?", arrayOf(feedId))
            database.delete("feed_state", "feed_id = ?", arrayOf(feedId))
            // Starred articles outlive the subscription.
            database.delete("articles", "feed_id = ? AND is_starred = 0", arrayOf(feedId))
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
            db.changed()
        }
    }

    /** Fetch one feed and fold its items in; return the API error on failure. */
    private suspend fun refresh(feed: Feed): Throwable? {
        // A feed without a URL is skipped and reported as a success.
        val url = feed.url ?: return null
        // Only the first state row is used; null means the feed was never fetched.
        val cached = db.readableDatabase.rawQuery(
            "SELECT etag, last_modified, last_fetch FROM feed_state WHERE feed_id = ?",
            arrayOf(feed.id),
        ).use { cursor ->
            val states = ArrayList<FeedState>(cursor.count)
            while (cursor.moveToNext()) {
                states.add(FeedState(cursor.getStringOrNull(0), cursor.getStringOrNull(1), cursor.getLong(2)))
            }
            states.firstOrNull()
        }
        // Only ApiException is caught and returned. Any other exception escapes and, inside pull's
        // coroutineScope, cancels the sibling refreshes.
        return try {
            val fetched = fetcher.fetch(url, cached?.etag, cached?.lastModified)
            // When fetched.feed is null, nothing is stored, but the state row is still rewritten
            // below.
            fetched.feed?.let { parsed ->
                val finished = completed(feed, parsed)
                // newFeed comes from the absence of a state row.
                store(finished, parsed, newFeed = cached == null)
            }
            db.writableDatabase.insertWithOnConflict(
                "feed_state",
                null,
                ContentValues().apply {
                    put("feed_id", feed.id)
                    put("etag", fetched.etag)
                    put("last_modified", fetched.lastModified)
                    put("last_fetch", System.currentTimeMillis() / 1000)
                },
                SQLiteDatabase.CONFLICT_REPLACE,
            )
            null
        } catch (e: ApiException) {
            e
        }
    }

    /**
     * Fetch all feeds concurrently, at most six at a time; fail only if every
     * feed failed.
     */
    override suspend fun pull() {
        val feeds = db.feeds()
        // Six permits cap how many refreshes run at once.
        val semaphore = Semaphore(6)
        val failed = coroutineScope {
            // The results keep feed order, with null for each feed that succeeded.
            feeds.map { async { semaphore.withPermit { refresh(it) } } }.awaitAll()
        }
        failed.filterNotNull().let { errors ->
            if (feeds.isNotEmpty() && errors.size == feeds.size) {
                // With three feeds and two failures nothing is thrown; with three out of three,
                // the first error is thrown. An empty feed list never throws.
                throw errors.first()
            }
        }
    }

    override suspend fun pushChanges() {
        // Nothing is sent; the queued pending changes are simply cleared.
        db.clearPending(db.pending())
    }

    private fun store(feed: Feed, parsed: ParsedFeed, newFeed: Boolean) {
        val nowSec = System.currentTimeMillis() / 1000
        // With keepDays = 30, the horizon is now minus 2,592,000 seconds.
        val horizon = nowSec - prefs.settings.value.keepDays * 86_400L

        // Article ids: the first 63 bits of SHA-256 over "feedId\nguid".
        val byId = parsed.items.associateBy { item ->
            val digest = MessageDigest.getInstance("SHA-256")
            // The newline keeps the feed id and the guid apart. Items sharing a guid hash to the
            // same key, and associateBy keeps the last one.
            val hash = digest.digest("${feed.id}\n${item.guid}".toByteArray(Charsets.UTF_8))
            // The first eight bytes are read big-endian, and the sign bit is masked so ids are
            // never negative.
            ByteBuffer.wrap(hash).long and Long.MAX_VALUE
        }
        val existing = db.existing(byId.keys)
        // Already stored articles are left untouched, so their read and starred flags and their
        // content stay as they were.
        val fresh = byId.filterKeys { it !in existing }
        // Published times go from milliseconds to seconds, so 1,700,000,000,123 becomes
        // 1,700,000,000. A missing date becomes now, and future dates are clamped to now.
        val rows = fresh.map { (id, item) ->
            NewArticle(
                id = id,
                feedId = feed.id,
                feedTitle = feed.title,
                title = item.title,
                author = item.author?.let(Html::decodeEntities),
                url = item.url,
                content = item.content,
                excerpt = Html.toText(300, item.content),
                imageUrl = item.imageUrl ?: Html.firstImage(item.content, item.url),
                published = (item.published?.let { it / 1000 } ?: nowSec).coerceAtMost(nowSec),
                isRead = false,
                isStarred = false,
            )
        }
        db.upsertArticles(
            // First fetch keeps everything the feed serves; later ones only articles within keepDays.
            ArrayList(if (newFeed) rows else rows.filter { it.published >= horizon }),
        )
    }

    /** The site's /favicon.ico, or null when [url] is not an http(s) address. */
    private fun faviconOf(url: String): String? = url.toHttpUrlOrNull()?.resolve("/favicon.ico")?.toString()
}
