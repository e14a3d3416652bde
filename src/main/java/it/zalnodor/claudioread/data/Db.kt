/*
 * Keeps the reader's feeds, articles, per-feed fetch state and not-yet-cleared flag changes in one
 * SQLite database. Each write method runs in a transaction and calls changed() in its finally
 * block, so anything collecting changes sees a new value after the write, whether it committed or
 * rolled back. setFlag adds rows to pending only when a flag really changes, pending() reads them
 * back, and clearPending removes only rows whose value still matches what was read.
 */
package it.zalnodor.claudioread.data

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import androidx.core.database.getStringOrNull
import it.zalnodor.claudioread.App
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Schema version 2: new installs get every table from onCreate, and version 1 databases get the
 * missing table from onUpgrade.
 */
class Db(app: App) : SQLiteOpenHelper(app, "reader.db", null, 2) {

    /** Bumped after every write, also when the write fails. */
    private val _changes = MutableStateFlow(0L)
    val changes: StateFlow<Long> = _changes

    /**
     * Each call sets a value one higher than the last, so the StateFlow never skips it as an equal
     * value and collectors are told to re-read.
     */
    fun changed() {
        _changes.value++
    }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            """CREATE TABLE feeds(
                id TEXT PRIMARY KEY, title TEXT NOT NULL, url TEXT, html_url TEXT,
                icon_url TEXT, folder TEXT, position INTEGER NOT NULL DEFAULT 0)""",
        )
        db.execSQL(
            """CREATE TABLE articles(
                id INTEGER PRIMARY KEY, feed_id TEXT NOT NULL, feed_title TEXT NOT NULL,
                title TEXT NOT NULL, author TEXT, url TEXT, content TEXT NOT NULL,
                excerpt TEXT NOT NULL, image_url TEXT, published INTEGER NOT NULL,
                is_read INTEGER NOT NULL DEFAULT 0, is_starred INTEGER NOT NULL DEFAULT 0)""",
        )
        db.execSQL("CREATE INDEX articles_feed ON articles(feed_id, published)")
        db.execSQL("CREATE INDEX articles_published ON articles(published)")
        // The (article_id, kind) key allows one row per article and flag kind, so setFlag's INSERT
        // OR REPLACE overwrites the earlier value instead of adding a second row.
        db.execSQL(
            """CREATE TABLE pending(
                article_id INTEGER NOT NULL, kind TEXT NOT NULL, value INTEGER NOT NULL,
                PRIMARY KEY(article_id, kind))""",
        )
        db.execSQL(FEED_STATE)
    }

    private companion object {
        /**
         * Shared by onCreate and onUpgrade, so fresh and upgraded databases end up with the same
         * feed_state table.
         */
        const val FEED_STATE = """CREATE TABLE feed_state(
            feed_id TEXT PRIMARY KEY, etag TEXT, last_modified TEXT, last_fetch INTEGER NOT NULL DEFAULT 0)"""
    }

    /**
     * Only creates feed_state and leaves the other tables and their rows as they are.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Version 2 added the feed_state table.
        if (oldVersion < 2) db.execSQL(FEED_STATE)
    }

    /**
     * position is not set here, so every added feed gets the default 0. SQLiteDatabase.insert
     * returns -1 instead of throwing on a duplicate id, so that row is skipped but changes is
     * still bumped.
     */
    fun addFeed(feed: Feed) {
        val db = writableDatabase
        db.beginTransaction()
        try {
            db.insert("feeds", null, ContentValues().apply {
                put("id", feed.id)
                put("title", feed.title)
                put("url", feed.url)
                put("html_url", feed.htmlUrl)
                put("icon_url", feed.iconUrl)
                put("folder", feed.folder)
            })
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
            changed()
        }
    }

    /**
     * All four tables are emptied in one transaction, so either all are cleared or, on failure,
     * none is.
     */
    fun clearAll() {
        val db = writableDatabase
        db.beginTransaction()
        try {
            db.delete("articles", null, null)
            db.delete("feeds", null, null)
            db.delete("feed_state", null, null)
            db.delete("pending", null, null)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
            changed()
        }
    }

    /** The ids among [ids] that are already stored, looked up 500 at a time. */
    fun existing(ids: Collection<Long>): Set<Long> {
        if (ids.isEmpty()) return emptySet()
        val found = HashSet<Long>()
        // The ids are formatted longs, so the IN list holds only numbers. Example: 1200 ids run
        // three queries of 500, 500 and 200 ids, and their hits are merged into one set.
        for (chunk in ids.chunked(500)) {
            readableDatabase.rawQuery(
                "SELECT id FROM articles WHERE id IN (" + chunk.joinToString(",") + ")",
                null,
            ).use { cursor ->
                while (cursor.moveToNext()) {
                    found.add(cursor.getLong(0))
                }
            }
        }
        return found
    }

    /**
     * Rows come back sorted by position. id and title are read as non-null strings because their
     * columns are NOT NULL.
     */
    fun feeds(): ArrayList<Feed> =
        readableDatabase.rawQuery(
            "SELECT id, title, url, html_url, icon_url, folder FROM feeds ORDER BY position",
            null,
        ).use { cursor ->
            val list = ArrayList<Feed>(cursor.count)
            while (cursor.moveToNext()) {
                list.add(
                    Feed(
                        cursor.getString(0),
                        cursor.getString(1),
                        cursor.getStringOrNull(2),
                        cursor.getStringOrNull(3),
                        cursor.getStringOrNull(4),
                        cursor.getStringOrNull(5),
                    ),
                )
            }
            list
        }

    fun setFlag(ids: List<Long>, column: String, kind: String, value: Boolean) {
        val db = writableDatabase
        db.beginTransaction()
        try {
            // column is pasted into the SQL, so it must be a column name of articles. The "!= ?"
            // test makes the update match nothing when the flag already has that value or the id
            // is missing. Example: marking an already-read article read updates 0 rows.
            val update = db.compileStatement("UPDATE articles SET $column = ? WHERE id = ? AND $column != ?")
            val pending = db.compileStatement(
                "INSERT OR REPLACE INTO pending(article_id, kind, value) VALUES (?, ?, ?)",
            )
            val flag = if (value) 1L else 0L
            for (id in ids) {
                update.bindLong(1, flag)
                update.bindLong(2, id)
                update.bindLong(3, flag)
                // Only record a change if there's one to report.
                if (update.executeUpdateDelete() > 0) {
                    pending.bindLong(1, id)
                    // Because of the pending key, starring and then unstarring an article before
                    // clearPending leaves a single row with value 0.
                    pending.bindString(2, kind)
                    pending.bindLong(3, flag)
                    pending.executeInsert()
                }
            }
            update.close()
            pending.close()
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
            changed()
        }
    }

    fun pending(): ArrayList<PendingChange> =
        readableDatabase.rawQuery("SELECT article_id, kind, value FROM pending", null).use { cursor ->
            val list = ArrayList<PendingChange>(cursor.count)
            while (cursor.moveToNext()) {
                // Values are stored as 1 or 0, so only 1 reads back as true.
                list.add(PendingChange(cursor.getLong(0), cursor.getString(1), cursor.getInt(2) == 1))
            }
            list
        }

    /**
     * value is part of the match. Example: pending() reads (7, star, true), then the article is
     * unstarred and the row becomes value 0, so deleting the true item leaves the newer change in
     * place.
     */
    fun clearPending(items: List<PendingChange>) {
        val db = writableDatabase
        db.beginTransaction()
        try {
            val stmt = db.compileStatement(
                "DELETE FROM pending WHERE article_id = ? AND kind = ? AND value = ?",
            )
            for (item in items) {
                stmt.bindLong(1, item.articleId)
                stmt.bindString(2, item.kind)
                stmt.bindLong(3, if (item.value) 1 else 0)
                stmt.executeUpdateDelete()
            }
            stmt.close()
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
            changed()
        }
    }

    /** Existing articles keep their read and starred flags; new ones are inserted with theirs. */
    fun upsertArticles(articles: ArrayList<NewArticle>) {
        // An empty list returns before any database work, so changes is not bumped.
        if (articles.isEmpty()) return
        val db = writableDatabase
        db.beginTransaction()
        try {
            for (a in articles) {
                // The update leaves out is_read and is_starred, so stored articles keep their
                // local flags while their other fields are refreshed.
                val updated = db.update(
                    "articles",
                    ContentValues().apply {
                        put("feed_id", a.feedId)
                        put("feed_title", a.feedTitle)
                        put("title", a.title)
                        put("author", a.author)
                        put("url", a.url)
                        put("content", a.content)
                        put("excerpt", a.excerpt)
                        put("image_url", a.imageUrl)
                        put("published", a.published)
                    },
                    "id = ?",
                    arrayOf(a.id.toString()),
                )
                // No row had this id, so the article is new and is inserted with its own read and
                // starred flags.
                if (updated == 0) {
                    db.insert("articles", null, ContentValues().apply {
                        put("id", a.id)
                        put("feed_id", a.feedId)
                        put("feed_title", a.feedTitle)
                        put("title", a.title)
                        put("author", a.author)
                        put("url", a.url)
                        put("content", a.content)
                        put("excerpt", a.excerpt)
                        put("image_url", a.imageUrl)
                        put("published", a.published)
                        put("is_read", if (a.isRead) 1 else 0)
                        put("is_starred", if (a.isStarred) 1 else 0)
                    })
                }
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
            changed()
        }
    }

}
