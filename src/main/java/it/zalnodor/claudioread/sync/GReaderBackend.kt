package it.zalnodor.claudioread.sync

import android.content.ContentValues

import it.zalnodor.claudioread.data.Db
import it.zalnodor.claudioread.data.Feed
import it.zalnodor.claudioread.data.Html
import it.zalnodor.claudioread.data.NewArticle
import it.zalnodor.claudioread.data.Prefs
import it.zalnodor.claudioread.data.Service
import it.zalnodor.claudioread.net.ApiException
import it.zalnodor.claudioread.net.FeedFetcher
import it.zalnodor.claudioread.net.GReaderApi
import it.zalnodor.claudioread.net.OpmlFeed

/**
 * Backend che parla l'API Google Reader.
 * Adatta le risposte verso il database locale e scarica i contenuti a blocchi.
 */
class GReaderBackend(
    val api: GReaderApi,
    val service: Service,
    val db: Db,
    val prefs: Prefs,
    val fetcher: FeedFetcher,
) : SyncBackend {

    /** Scarica gli articoli (contenuti + stato) per gli id indicati, a blocchi. */
    suspend fun download(ids: List<Long>) {
        // Si scaricano solo gli id che non abbiamo già in locale.
        val wanted = ids.toSet()
        val known = db.existing(ids)
        val missing = if (known.isEmpty()) wanted
            else wanted.filter { it !in known }.toSet()
        // Requests go in blocks of at most 200 ids.
        for (chunk in missing.toList().chunked(200)) {
            val payloads = api.itemsContents(chunk)
            val articles = ArrayList<NewArticle>()
            for (p in payloads) {
                // Items without a parsable id or a source stream are skipped.
                val id = GReaderApi.parseItemId(p.id) ?: continue
                val streamId = p.origin?.streamId ?: continue
                val html = p.content?.content?.takeIf { it.isNotBlank() } ?: p.summary?.content ?: ""
                val link = p.canonical.firstOrNull()?.href?.takeIf { it.isNotEmpty() }
                    ?: p.canonical.firstOrNull()?.url
                    ?: p.alternate.firstOrNull()?.href?.takeIf { it.isNotEmpty() }
                    ?: p.alternate.firstOrNull()?.url
                val image = p.enclosure.firstOrNull { it.type?.startsWith("image/") == true }
                    ?.let { it.href.ifEmpty { it.url } }?.takeIf { it.isNotEmpty() }
                val categories = p.categories
                articles += NewArticle(
                    id = id, feedId = streamId,
                    feedTitle = Html.decodeEntities(p.origin?.title.orEmpty()),
                    title = Html.toText(500, p.title.orEmpty()),
                    author = p.author?.takeIf { it.isNotBlank() }?.let { Html.decodeEntities(it) },
                    url = link, content = html,
                    excerpt = Html.toText(300, html),
                    // Miniatura dall'allegato, in mancanza dalla prima immagine
                    // del contenuto.
                    imageUrl = image ?: Html.firstImage(html, link),
                    published = p.published.takeIf { it > 0 }
                        ?: (p.crawlTimeMsec?.toLongOrNull() ?: 0) / 1000,
                    isRead = categories.any { it.endsWith("/state/com.google/read") },
                    isStarred = categories.any { it.endsWith("/state/com.google/starred") },
                )
            }
            // Each block is stored as soon as it arrives, so earlier blocks survive a later
            // failure.
            db.upsertArticles(articles)
        }
    }

    override suspend fun pull() {
        // Feeds first, then new articles, then state, so reconciliation sees the freshly
        // downloaded rows.
        pullFeeds()
        pullNewArticles()
        reconcile("read")
        reconcile("star")
    }

    suspend fun pullFeeds() {
        val endpoint = api.endpoint
        val subs = api.subscriptions()
        val feeds = subs.map { s ->
            val iconUrl = s.iconUrl?.takeIf { it.isNotBlank() }?.let { raw ->
                // Le icone stanno nella root del server: /f.php?… oppure /feed-icon/….
                // Se l'URL ne contiene uno lo si ricompone sulla root, altrimenti lo si
                // risolve rispetto all'endpoint.
                val marker = endpoint.indexOf("/api/greader.php")
                // With endpoint "/rss/api/greader.php" the root is "/rss"; a raw "x/f.php?id=7"
                // becomes "/rss/f.php?id=7".
                val root = if (marker == -1) endpoint else endpoint.substring(0, marker)
                val base = root.trimEnd('/')
                val own = listOf("/f.php?", "/feed-icon/").firstNotNullOfOrNull { mark ->
                    raw.substringAfter(mark, "")
                        .takeIf { it.isNotEmpty() }?.let { "$base$mark$it" }
                }
                own ?: Html.resolve(raw, endpoint)
            }
            val folder = s.categories.firstOrNull { c -> c.id.contains("/label/") }?.let { c ->
                c.label ?: c.id.substringAfter("/label/")
            }
            Feed(id = s.id, title = Html.decodeEntities(s.title), url = s.url,
                htmlUrl = s.htmlUrl, iconUrl = iconUrl, folder = folder)
        }
        // Sostituisce tutti i feed in una sola transazione, conservando l'ordine del server.
        val writable = db.writableDatabase
        // Delete and inserts commit together, so a failure keeps the previous feeds instead of an
        // empty table.
        writable.beginTransaction()
        try {
            writable.delete("feeds", null, null)
            feeds.forEachIndexed { position, feed ->
                val values = ContentValues()
                values.put("id", feed.id)
                values.put("title", feed.title)
                values.put("url", feed.url)
                values.put("html_url", feed.htmlUrl)
                values.put("icon_url", feed.iconUrl)
                values.put("folder", feed.folder)
                // The list index is stored so the server order survives.
                values.put("position", position)
                writable.insert("feeds", null, values)
            }
            writable.setTransactionSuccessful()
        } finally {
            writable.endTransaction()
            db.changed()
        }
    }

    suspend fun pullNewArticles() {
        // Taken before the request, so items arriving during the sync fall inside the next window.
        val now = System.currentTimeMillis() / 1000
        val last = prefs.lastSyncSec
        // Prima volta: quanto basta, in base alla retention.
        // Dopo: tutto ciò che è successo dall'ultimo sync, più un'ora di
        // margine per non perdere nulla a cavallo fra due sincronizzazioni.
        val since = if (last > 0) last - 3600
                    else now - prefs.settings.value.keepDays * 86_400L
        val ids = api.itemIds(
            "user/-/state/com.google/reading-list", olderThanS = since,
        )
        // Only the first 5000 ids are downloaded.
        download(ids.take(5000))
        // Saved only after download returns; if it throws, the next sync retries the same window.
        prefs.lastSyncSec = now
    }

    override suspend fun pushChanges() {
        val pending = db.pending()
        if (pending.isEmpty()) return
        // Le modifiche si raggruppano per tipo e valore, poi si inviano a blocchi.
        val groups = pending.groupBy { it.kind to it.value }
        for ((key, changes) in groups) {
            val (kind, value) = key
            // Any kind other than "read" maps to the starred tag.
            val tag = if (kind == "read") "user/-/state/com.google/read" else "user/-/state/com.google/starred"
            for (chunk in changes.chunked(250)) {
                val ids = chunk.map { it.articleId }
                // True adds the tag, false removes it.
                if (value) api.editTag(ids, tag, null)
                else api.editTag(ids, null, tag)
                // Cleared per block after its request returns, so a failure leaves only unsent
                // blocks pending.
                db.clearPending(chunk)
            }
        }
    }

    /**
     * Allinea in locale lo stato di lettura/preferiti col server.
     * Si preserva ciò che l'utente ha toccato offline e non ancora spinto (id in `pending`).
     */
    suspend fun reconcile(kind: String) {
        val status = if (kind == "read") {
            api.itemIds("user/-/state/com.google/reading-list", "user/-/state/com.google/read")
        } else {
            api.itemIds("user/-/state/com.google/starred")
        }
        // Server ids not yet stored locally are fetched first, so the updates below also reach
        // those rows.
        download(status)   // prima si scaricano gli articoli che ancora mancano
        // Gli id del server vanno in una tabella temporanea, il confronto resta in SQL.
        val clause = "id NOT IN (SELECT article_id FROM pending WHERE kind = ?)" // le modifiche offline non ancora inviate restano
        val args = arrayOf<Any>(kind)
        val writable = db.writableDatabase
        writable.beginTransaction()
        try {
            // The temp table lives as long as the connection, so it is reused and emptied first;
            // INSERT OR IGNORE drops duplicate ids.
            writable.execSQL("CREATE TEMP TABLE IF NOT EXISTS server_ids(id INTEGER PRIMARY KEY)")
            writable.execSQL("DELETE FROM server_ids")
            val stmt = writable.compileStatement("INSERT OR IGNORE INTO server_ids(id) VALUES (?)")
            for (id in status) { stmt.bindLong(1, id); stmt.executeInsert() }
            stmt.close()
            // For "read" the server list is taken as the unread set: an article missing from it
            // becomes read and one present becomes unread.
            if (kind == "read") {
                writable.execSQL(
                    "UPDATE articles SET is_read = 1 WHERE is_read = 0 AND id NOT IN (SELECT id FROM server_ids) AND $clause", args)
                writable.execSQL(
                    "UPDATE articles SET is_read = 0 WHERE is_read = 1 AND id IN (SELECT id FROM server_ids) AND $clause", args)
            } else {
                writable.execSQL(
                    "UPDATE articles SET is_starred = 0 WHERE is_starred = 1 AND id NOT IN (SELECT id FROM server_ids) AND $clause", args)
                writable.execSQL(
                    "UPDATE articles SET is_starred = 1 WHERE is_starred = 0 AND id IN (SELECT id FROM server_ids) AND $clause", args)
            }
            writable.execSQL("DELETE FROM server_ids")
            writable.setTransactionSuccessful()
        } finally {
            // The transaction ends and listeners are notified even on failure; a rollback leaves
            // the earlier state intact.
            writable.endTransaction()
            db.changed()
        }
    }

    override suspend fun importFeeds(feeds: List<OpmlFeed>): Int {
        val existing = db.feeds().mapNotNull { it.url }.toSet()
        // Feeds whose URL is already subscribed are skipped.
        val toImport = feeds.filter { it.url !in existing }
        if (toImport.isEmpty()) return 0
        var done = 0
        for (f in toImport) {
            try {
                api.subscribe(f.url, f.folder, f.title)
                // Only an ApiException is swallowed; any other exception stops the import.
                done++
            } catch (e: ApiException) {
                // il feed non importato non si conta
            }
        }
        return done
    }

    override suspend fun subscribe(feedUrl: String, folder: String?) {
        // Con Miniflux prima si risale al feed dall'indirizzo dato; se la ricerca
        // fallisce si usa l'indirizzo così com'è.
        val url = if (service == Service.MINIFLUX) {
            try {
                fetcher.discover(feedUrl).url
            } catch (e: ApiException) {
                feedUrl
            }
        } else feedUrl
        api.subscribe(url, folder)
    }

    override suspend fun unsubscribe(streamId: String) {
        api.unsubscribe(streamId)
    }
}
