/*
 * Holds the app's screen state as flows and turns user actions into local database writes, server
 * calls and syncs. Three derived flows, for the sidebar counts, the article list and the open
 * article, re-run their SQL on Dispatchers.IO whenever db.changes emits or a setting or selection
 * they depend on changes, and are collected eagerly from construction. Read and star changes are
 * written locally at once, recorded in the keep set so the row stays listed under the current
 * filter, and sent to the server by one debounced push. Server actions go through serverAction,
 * which needs a signed-in account and starts a sync after each success. OPML import turns a
 * document read through a content URI into feeds for the backend; export writes the stored feeds
 * back out.
 */
package it.zalnodor.claudioread.ui

import android.app.Application
import android.net.Uri
import androidx.core.database.getStringOrNull
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import it.zalnodor.claudioread.App
import it.zalnodor.claudioread.R
import it.zalnodor.claudioread.data.Account
import it.zalnodor.claudioread.data.Article
import it.zalnodor.claudioread.data.ArticleRow
import it.zalnodor.claudioread.data.Feed
import it.zalnodor.claudioread.data.FeedNode
import it.zalnodor.claudioread.data.Filter
import it.zalnodor.claudioread.data.FolderNode
import it.zalnodor.claudioread.data.Selection
import it.zalnodor.claudioread.data.Service
import it.zalnodor.claudioread.data.Settings
import it.zalnodor.claudioread.data.SidebarData
import it.zalnodor.claudioread.net.ApiError
import it.zalnodor.claudioread.net.ApiException
import it.zalnodor.claudioread.net.Opml
import it.zalnodor.claudioread.net.OpmlFeed
import it.zalnodor.claudioread.sync.SyncState
import it.zalnodor.claudioread.sync.SyncWorker
import it.zalnodor.claudioread.update.SiteUpdater
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.IOException
import kotlin.time.Duration.Companion.seconds
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

/** All app state and actions. */
class MainViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The database, preferences, sync engine and updater all come from the App instance, so the
     * Application passed in must be that class.
     */
    private val app = application as App
    private val db = app.db
    private val prefs = app.prefs
    private val engine = app.sync
    val updater: SiteUpdater = app.updater

    /**
     * A null account means signed out; serverAction and updateSettings both check it before
     * touching the server or the background sync.
     */
    val account = prefs.account
    val settings = prefs.settings
    val syncState = engine.state

    private val _selection = MutableStateFlow<Selection>(Selection.All)
    val selection: StateFlow<Selection> = _selection

    /**
     * Set to the wall-clock time in milliseconds by every refresh, manual or not.
     */
    var lastAutoSync = 0L

    /**
     * Ids forced into the list even when they no longer match the Unread or Starred filter. The
     * set grows in setRead, toggleStar and markAllRead, and is cleared by select, manual refresh
     * and signOut.
     */
    private val keep = MutableStateFlow<Set<Long>>(emptySet())

    private val _openId = MutableStateFlow<Long?>(null)
    val openId: StateFlow<Long?> = _openId

    /** Whether the phone is showing the article list (true) or the open article. */
    private val _showList = MutableStateFlow(false)
    val showList: StateFlow<Boolean> = _showList

    /** One-off messages, such as errors from manual syncs. */
    private val _messages = MutableSharedFlow<String>(
        extraBufferCapacity = 4,
    )
    /**
     * With no replay, messages emitted while nothing collects are lost. tryEmit never suspends, so
     * a fifth message is dropped while four still wait for a slow collector.
     */
    val messages: SharedFlow<String> = _messages

    val sharedUrl = MutableStateFlow<String?>(null)

    /**
     * Re-counts on every database change or filter change; distinctUntilChanged stops unrelated
     * settings edits, such as the sync interval, from re-running the query.
     */
    val sidebar: StateFlow<SidebarData> = db.changes
        .combine(settings.map { it.filter }.distinctUntilChanged()) { _, filter -> loadFeedCounts(filter) }
        .flowOn(Dispatchers.IO)
        .stateIn(viewModelScope, SharingStarted.Eagerly, SidebarData(0, emptyList(), emptyList()))

    /**
     * combine emits only once every source has produced a value, so the list stays at its empty
     * initial value until then. After that, a change to any of the five sources reloads the whole
     * list.
     */
    val articles: StateFlow<List<ArticleRow>> = combine(
        db.changes,
        _selection,
        settings.map { it.filter }.distinctUntilChanged(),
        keep,
        settings.map { it.oldestFirst }.distinctUntilChanged(),
    ) { _, selection, filter, keep, oldestFirst ->
        loadArticles(selection, filter, keep, oldestFirst)
    }
        .flowOn(Dispatchers.IO)
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** The open article, reloaded on every database change. */
    val article: StateFlow<Article?> = _openId
        .combine(db.changes) { id, _ -> id?.let(::loadArticle) }
        .flowOn(Dispatchers.IO)
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    // --- login ------------------------------------------------------------

    /** Signs in and starts syncing; returns an error message, or null on success. */
    suspend fun login(service: Service, server: String, username: String, password: String): String? =
        try {
            // engine.login reports failure as an ApiException, caught below. The account is saved
            // before background sync is scheduled and the first sync starts.
            val account = engine.login(service, server, username, password)
            withContext(Dispatchers.IO) {
                prefs.saveAccount(account)
            }
            SyncWorker.schedule(app, settings.value.syncMinutes)
            // A non-manual refresh keeps the keep set and does not report a failure through
            // messages.
            refresh(false)
            null
        } catch (e: ApiException) {
            app.errorMessage(e)
        }

    /** Runs [action] against the signed-in account; returns an error message, or null on success. */
    suspend fun serverAction(action: suspend (Account) -> Any?): String? {
        // Without an account the action never runs and the not-signed-in message is returned.
        val current = account.value ?: return app.getString(R.string.error_not_signed_in)
        return try {
            // The action's result is discarded; only whether it throws matters. refresh only
            // launches the sync, so null is returned before that sync finishes.
            action(current)
            refresh(false)
            null
        } catch (e: ApiException) {
            app.errorMessage(e)
        }
    }

    // --- feeds and settings --------------------------------------------------

    /** Stores a settings change; a new sync interval re-arms the background sync. */
    fun updateSettings(fn: (Settings) -> Settings) {
        // The old interval is captured so that only a real change re-arms the worker. While signed
        // out nothing is scheduled; login schedules with the current value.
        val before = settings.value.syncMinutes
        prefs.update(fn)
        if (account.value != null && settings.value.syncMinutes != before) {
            SyncWorker.schedule(app, settings.value.syncMinutes)
        }
    }

    /**
     * Both values are trimmed, and a blank folder is passed as null.
     */
    suspend fun subscribe(url: String, folder: String): String? =
        serverAction { engine.io { engine.backend(it).subscribe(url.trim(), folder.trim().ifEmpty { null }) } }

    suspend fun unsubscribe(feed: Feed): String? =
        serverAction { engine.io { engine.backend(it).unsubscribe(feed.id) } }

    /** Imports the feeds of an OPML file; returns the message to show. */
    suspend fun importOpml(uri: Uri): String = try {
        // An ApiException from reading the file is caught by the outer catch. serverAction returns
        // null on success, so the elvis turns that into the count message. For example, three
        // imported feeds give the import_done plural for 3.
        val feeds = engine.io { readOpmlFeeds(uri) }
        var added = 0
        serverAction { added = engine.io { engine.backend(it).importFeeds(feeds) } }
            ?: app.resources.getQuantityString(R.plurals.import_done, added, added)
    } catch (e: ApiException) {
        app.errorMessage(e)
    }

    /** Writes the subscribed feeds to an OPML file; returns the message to show. */
    suspend fun exportOpml(uri: Uri): String = try {
        val feeds = engine.io { writeOpmlFeeds(uri) }
        app.resources.getQuantityString(R.plurals.export_done, feeds.size, feeds.size)
    } catch (e: ApiException) {
        app.errorMessage(e)
    }

    /** Marks the rows of the list read; they stay listed until the selection changes. */
    fun markAllRead(ids: List<Long>) {
        // Ids join keep before the write, so the reload that the write triggers still lists them.
        keep.value = keep.value + ids
        viewModelScope.launch(Dispatchers.IO) {
            db.setFlag(ids, "is_read", "read", true)
        }
        pushSoon()
    }

    /** Signs out (server) or resets (local): account, articles and background sync are cleared. */
    fun signOut() {
        // The worker and any pending push are cancelled before the account is cleared, so no
        // queued push runs afterwards. The local data is then wiped on IO.
        SyncWorker.cancel(app)
        pushJob?.cancel()
        prefs.saveAccount(null)
        _selection.value = Selection.All
        keep.value = emptySet()
        _openId.value = null
        _showList.value = false
        viewModelScope.launch(Dispatchers.IO) { engine.clear() }
    }

    // --- navigation --------------------------------------------------------

    /** Closes the open article, or else goes from the list back to the sidebar. */
    fun back() {
        // Two levels: an open article closes first, and only a second call leaves the list.
        if (_openId.value != null) _openId.value = null else _showList.value = false
    }

    fun open(row: ArticleRow) {
        _openId.value = row.id
        // Only unread rows are marked, and only when the setting asks for it; setRead also keeps
        // the row listed under the Unread filter.
        if (!row.isRead && settings.value.markReadOnOpen) {
            setRead(row.id, true)
        }
    }

    fun select(value: Selection) {
        _selection.value = value
        // Rows kept for the old selection are dropped, along with the open article.
        keep.value = emptySet()
        _openId.value = null
        _showList.value = true
    }

    /** Moves the open article by [direction] within the current list. */
    fun step(direction: Int) {
        // The list is a snapshot of the current flow value, so step moves within the rows on
        // screen.
        val list = articles.value
        if (list.isEmpty()) return
        val index = list.indexOfFirst { it.id == _openId.value }
        // If no listed article is open, +1 opens the first row and -1 opens the last. For a 5-row
        // list with index 4 open, +1 targets 5; getOrNull returns null and nothing changes.
        val target = if (index < 0) {
            if (direction > 0) 0 else list.lastIndex
        } else {
            index + direction
        }
        list.getOrNull(target)?.let(::open)
    }

    // --- mutations ----------------------------------------------------------

    fun setRead(id: Long, read: Boolean) {
        // The article stays in a read/unread list until you navigate away from it.
        if (read) keep.value = keep.value + id
        // Only marking read needs keep, since an article marked unread already matches the Unread
        // filter.
        viewModelScope.launch(Dispatchers.IO) {
            db.setFlag(listOf(id), "is_read", "read", read)
        }
        pushSoon()
    }

    fun toggleStar(id: Long, starred: Boolean) {
        // Unstarring keeps the row in a Starred list; starring needs nothing because the row then
        // matches.
        if (!starred) keep.value = keep.value + id
        viewModelScope.launch(Dispatchers.IO) {
            db.setFlag(listOf(id), "is_starred", "star", starred)
        }
        pushSoon()
    }

    /** Coalesces rapid changes into one push after a pause. */
    private var pushJob: Job? = null
    /**
     * Each call cancels the pending push and restarts the 3-second wait. Five changes made within
     * one second therefore cause one push, three seconds after the last change.
     */
    private fun pushSoon() {
        pushJob?.cancel()
        pushJob = viewModelScope.launch {
            delay(3.seconds)
            engine.push()
        }
    }

    // --- refresh -----------------------------------------------------------

    fun refresh(manual: Boolean) {
        // A manual refresh clears keep, so rows read since the last selection drop out of filtered
        // lists.
        if (manual) keep.value = emptySet()
        lastAutoSync = System.currentTimeMillis()
        viewModelScope.launch {
            // engine.sync returns false on failure. Only manual refreshes surface the error, and
            // they take it from the engine's Failed state.
            val ok = engine.sync()
            if (!ok && manual) {
                (engine.state.value as? SyncState.Failed)?.let {
                    _messages.tryEmit(app.errorMessage(it.error))
                }
            }
        }
    }

    /**
     * The LEFT JOIN keeps articles whose feed is gone, with the stored a.feed_title as the
     * fallback name. The result is null when no row matches the id.
     */
    private fun loadArticle(id: Long): Article? =
        db.readableDatabase.rawQuery(
            """SELECT a.id, a.feed_id, COALESCE(f.title, a.feed_title), a.title, a.author, a.url, a.content,
                      a.published, a.is_read, a.is_starred
               FROM articles a LEFT JOIN feeds f ON f.id = a.feed_id WHERE a.id = ?""",
            arrayOf(id.toString()),
        ).use { c ->
            val rows = ArrayList<Article>(c.count)
            while (c.moveToNext()) {
                rows += Article(
                    id = c.getLong(0),
                    feedId = c.getString(1),
                    feedTitle = c.getString(2),
                    title = c.getString(3),
                    author = c.getStringOrNull(4),
                    url = c.getStringOrNull(5),
                    content = c.getString(6),
                    published = c.getLong(7),
                    isRead = c.getInt(8) == 1,
                    isStarred = c.getInt(9) == 1,
                )
            }
            rows.firstOrNull()
        }

    private fun loadFeedCounts(filter: Filter): SidebarData {
        // Every filter other than STARRED counts unread articles, ALL included.
        val stateClause = if (filter == Filter.STARRED) "is_starred = 1" else "is_read = 0"
        val counts = db.readableDatabase.rawQuery(
            "SELECT feed_id, COUNT(*) FROM articles WHERE $stateClause GROUP BY feed_id",
            null,
        ).use { c ->
            val pairs = ArrayList<Pair<String?, Int>>(c.count)
            while (c.moveToNext()) {
                pairs += c.getString(0) to c.getInt(1)
            }
            // The key is feed_id, which may be null. Articles whose feed_id matches no feed are
            // still added into total below, so the total can exceed the sum of the feed
            // counts.
            pairs.toMap()
        }

        // Feeds with no counted articles get 0.
        val feeds = db.feeds().map { FeedNode(it, counts[it.id] ?: 0) }
        // A folder's count is the sum of its feeds' counts. Folders sort by name, and feeds within
        // a folder sort by title.
        val folders = feeds.filter { it.feed.folder != null }
            .groupBy { it.feed.folder!! }
            .map { (name, nodes) ->
                FolderNode(nodes.sumOf { it.count }, name, nodes.sortedBy { it.feed.title })
            }
            .sortedBy { it.name }

        return SidebarData(
            total = counts.values.sum(),
            folders = folders,
            looseFeeds = feeds.filter { it.feed.folder == null }.sortedBy { it.feed.title },
        )
    }

    private fun loadArticles(
        selection: Selection,
        filter: Filter,
        keep: Set<Long>,
        oldestFirst: Boolean,
    ): List<ArticleRow> {
        val args = mutableListOf<String>()
        // "1" is always true in SQL, so All adds no restriction. Folder and Feed each add one
        // bound argument for their single placeholder.
        val scope = when (selection) {
            Selection.All -> "1"
            is Selection.Folder -> {
                args += selection.name
                "a.feed_id IN (SELECT id FROM feeds WHERE folder = ?)"
            }
            is Selection.Feed -> {
                args += selection.id
                "a.feed_id = ?"
            }
        }

        // The ids are Longs, so inlining them cannot break the SQL. With keep {7, 9} and UNREAD,
        // the clause is " AND (a.is_read = 0 OR a.id IN (7,9))". ALL ignores keep because every
        // row is listed anyway.
        val keepClause = if (keep.isEmpty()) "" else " OR a.id IN (${keep.joinToString(",")})"
        val filterClause = when (filter) {
            Filter.UNREAD -> " AND (a.is_read = 0$keepClause)"
            Filter.STARRED -> " AND (a.is_starred = 1$keepClause)"
            Filter.ALL -> ""
        }
        // The id breaks ties between equal publish times, so the order stays stable across reloads
        // and step moves predictably.
        val order = if (oldestFirst) "a.published ASC, a.id ASC" else "a.published DESC, a.id DESC"

        // At most 1500 rows are loaded, so step and markAllRead only see those rows.
        return db.readableDatabase.rawQuery(
            """SELECT a.id, a.feed_id, COALESCE(f.title, a.feed_title), f.icon_url, a.title, a.excerpt,
                      a.image_url, a.published, a.is_read, a.is_starred
               FROM articles a LEFT JOIN feeds f ON f.id = a.feed_id
               WHERE $scope$filterClause ORDER BY $order LIMIT 1500""",
            args.toTypedArray(),
        ).use { c ->
            val rows = ArrayList<ArticleRow>(c.count)
            while (c.moveToNext()) {
                rows += ArticleRow(
                    id = c.getLong(0),
                    feedId = c.getString(1),
                    feedTitle = c.getString(2),
                    iconUrl = c.getStringOrNull(3),
                    title = c.getString(4),
                    excerpt = c.getString(5),
                    imageUrl = c.getStringOrNull(6),
                    published = c.getLong(7),
                    isRead = c.getInt(8) == 1,
                    isStarred = c.getInt(9) == 1,
                )
            }
            rows
        }
    }

    // --- OPML import / export -----------------------------------------------

    private fun readOpmlFeeds(uri: Uri): List<OpmlFeed> {
        // The whole file is read into memory before parsing; a null stream becomes an IOException.
        val bytes = app.contentResolver.openInputStream(uri)?.use { it.readBytes() }
            ?: throw IOException()
        val parser = Opml.create().apply {
            // Relaxed parsing; a parser without this feature throws, which is ignored.
            try {
                setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true)
            } catch (ignored: Throwable) {
            }
        }
        // Keyed by xmlUrl: insertion order keeps document order, and getOrPut keeps the first
        // outline of a duplicated URL.
        val found = LinkedHashMap<String, OpmlFeed>()
        // One entry per open <outline>: its label when it's a folder, otherwise null, so the
        // nesting stays aligned and is popped again on </outline>.
        val scope = ArrayDeque<String?>()
        try {
            parser.setInput(bytes.inputStream(), null)
            // Skips the prolog to the first start tag; a document with no elements, or whose root
            // isn't opml in any letter case, is rejected.
            while (parser.next() != XmlPullParser.START_TAG) {
                if (parser.eventType == XmlPullParser.END_DOCUMENT) throw ApiException(ApiError.BAD_OPML, 0)
            }
            if (parser.name.lowercase() != "opml") throw ApiException(ApiError.BAD_OPML, 0)
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                // Every event other than an outline start or end is skipped; text events have a
                // null name.
                if (parser.name?.lowercase() != "outline") continue
                when (parser.eventType) {
                    // The guard keeps an unbalanced end tag from throwing.
                    XmlPullParser.END_TAG -> if (scope.isNotEmpty()) scope.removeLast()
                    XmlPullParser.START_TAG -> {
                        val attrs = (0 until parser.attributeCount).associate {
                            parser.getAttributeName(it).lowercase() to parser.getAttributeValue(it).trim()
                        }
                        // title wins over text, and an empty value counts as missing.
                        val label = attrs["title"]?.ifEmpty { null } ?: attrs["text"]?.ifEmpty { null }
                        val url = attrs["xmlurl"].orEmpty()
                        // A feed's folder is the innermost enclosing folder, otherwise its
                        // "/"-delimited "category" attribute.
                        scope.addLast(
                            if (url.isEmpty()) {
                                label
                            } else {
                                null
                            },
                        )
                        // Only http and https feeds are collected, though any outline with a URL
                        // still pushed its null entry. Without an enclosing folder, category
                        // "/Tech/" becomes the folder Tech.
                        if (url.startsWith("http://") || url.startsWith("https://")) {
                            val folderLabel = scope.lastOrNull { it != null }
                                ?: attrs["category"]?.trim('/')?.ifEmpty { null }
                            found.getOrPut(url) {
                                OpmlFeed(
                                    url,
                                    label,
                                    attrs["htmlurl"]?.ifEmpty { null },
                                    folderLabel,
                                )
                            }
                        }
                    }
                }
            }
        } catch (e: XmlPullParserException) {
            // A parse error after at least one feed keeps the partial result; with none found, the
            // file counts as bad OPML.
            if (found.isEmpty()) {
                throw ApiException(ApiError.BAD_OPML, 0, cause = e)
            }
        } catch (e: IOException) {
            if (found.isEmpty()) {
                throw ApiException(ApiError.BAD_OPML, 0, cause = e)
            }
        }
        return found.values.toList()
    }

    private fun writeOpmlFeeds(uri: Uri): List<Feed> {
        val feeds = db.feeds()
        // Mode "wt" truncates any existing content. The feeds are returned so the caller can
        // report how many were written.
        app.contentResolver.openOutputStream(uri, "wt")?.use {
            it.write(Opml.write(feeds).toByteArray())
        } ?: throw IOException()
        return feeds
    }
}
