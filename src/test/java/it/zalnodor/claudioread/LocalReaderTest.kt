/*
 * Runs MainActivity end to end under Robolectric with the local account, serving feeds from a
 * FeedServer. It adds feeds by address, takes a shared address, refreshes, filters the sidebar,
 * and works the article list and the reader. It also unsubscribes and round-trips OPML. Tests act
 * through Compose nodes, key events and picker results, then check the app's database with raw SQL
 * or the intents Robolectric recorded. Waits use waitForText and eventually, since fetches and
 * database writes finish after a click returns. Each test gets a new server and App, and stop
 * closes the scenario only if launch ran.
 */
package it.zalnodor.claudioread

import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.swipeRight
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import it.zalnodor.claudioread.data.Account
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** The jobs of a reader that keeps its feeds on the device, run from MainActivity. */
@RunWith(AndroidJUnit4::class)
class LocalReaderTest {
    @get:Rule val compose = composeRule()
    private lateinit var app: App
    private lateinit var feeds: FeedServer
    private lateinit var scenario: ActivityScenario<MainActivity>

    @Before fun start() {
        feeds = FeedServer()
        app = freshApp()
        app.prefs.saveAccount(Account.LOCAL)
    }

    @After fun stop() {
        // The isInitialized check covers tests that fail before launch, where scenario was never
        // assigned.
        if (::scenario.isInitialized) scenario.close()
        feeds.close()
    }

    private fun launch(intent: Intent? = null) {
        scenario = if (intent == null) ActivityScenario.launch(MainActivity::class.java) else ActivityScenario.launch(intent)
        // Settings appearing is taken as the sign that the main screen has rendered.
        compose.waitForText("Settings")
    }

    /**
     * Sorted by title, so assertions do not depend on insert order.
     */
    private fun titles() = app.db.readableDatabase.rawQuery("SELECT title FROM articles ORDER BY title", null)
        .use { c -> buildList { while (c.moveToNext()) add(c.getString(0)) } }

    /**
     * Reads one 0/1 column for the first article with that title. The column name is put into the
     * SQL text, while the title is bound as an argument.
     */
    private fun flag(title: String, column: String) = app.db.readableDatabase
        .rawQuery("SELECT $column FROM articles WHERE title = ?", arrayOf(title)).use { it.moveToFirst(); it.getInt(0) == 1 }

    /**
     * Polls for up to 10 seconds until no node shows the text.
     */
    private fun waitGone(text: String) = compose.eventually(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    /**
     * Fills the add-feed dialog. chip picks an existing folder by clicking the last node with that
     * text, since the same name can also appear elsewhere on screen.
     */
    private fun addFeed(address: String, folder: String? = null, chip: String? = null) {
        compose.onNodeWithContentDescription("Add feed").performClick()
        compose.onNodeWithText("Feed or site address").performTextInput(address)
        folder?.let { compose.onNodeWithText("Folder (optional)").performTextInput(it) }
        chip?.let { compose.onAllNodesWithText(it).onLast().performClick() }
        compose.onNodeWithText("Add").performClick()
    }

    /** The sidebar's "All" row: after the filter's own segment of the same name. */
    private fun openAll() = compose.onAllNodesWithText("Unread").onLast().performClick()

    /**
     * Sends a key-down event only, dispatched to the activity on its main thread.
     */
    private fun key(code: Int) = scenario.onActivity { it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code)) }

    @Test fun addsFeedsByFeedAndSiteAddressIntoFolders() {
        feeds.pages["/notes.xml"] = rss("Notes", Entry("n1", "Bread"))
        feeds.pages["/news.xml"] = rss("News", Entry("a1", "Robins"))
        // The stylesheet link comes first, so discovery has to pass it over and take the RSS
        // alternate.
        feeds.pages["/site.html"] = """<html><head><link rel="stylesheet" href="/style.css">
            <link rel="alternate" type="application/rss+xml" href="/news.xml"></head></html>"""
        feeds.pages["/empty.html"] = "<html><body>No feed here</body></html>"
        launch()
        addFeed(feeds.url("/notes.xml"), folder = "Kitchen")
        compose.waitForText("Notes")
        // The second feed goes into Kitchen through the folder chip left by the first add.
        addFeed(feeds.url("/site.html"), chip = "Kitchen")
        compose.waitForText("News")
        assertEquals(listOf("Kitchen", "Kitchen"), app.db.feeds().map { it.folder })
        // The stored address is the feed's own, not the site page the user typed.
        assertEquals(listOf(feeds.url("/notes.xml"), feeds.url("/news.xml")), app.db.feeds().map { it.url })
        assertEquals(listOf("Bread", "Robins"), titles())

        // /empty.html links no feed and the server has no usual feed path, so the add fails and
        // the feed count stays at 2.
        addFeed(feeds.url("/empty.html"))
        compose.waitForText("No feed found at that address")
        assertEquals(2, app.db.feeds().size)
    }

    @Test fun sharedAddressOpensTheAddFeedDialog() {
        // The shared text wraps the address in other words and a trailing "!". The dialog is
        // expected to show the address alone.
        launch(Intent(app, MainActivity::class.java).setAction(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, "Worth reading: https://blog.example.org/feed.xml !"))
        compose.waitForText("https://blog.example.org/feed.xml")
        compose.onNodeWithText("Feed or site address").assertExists()
    }

    @Test fun refreshBringsNewItemsAndAsksWithTheStoredValidators() {
        feeds.pages["/news.xml"] = rss("News", Entry("a1", "First"))
        launch()
        addFeed(feeds.url("/news.xml"))
        compose.waitForText("News")

        // The new body also changes the page's ETag, so this refresh gets a full response.
        feeds.pages["/news.xml"] = rss("News", Entry("a2", "Second"), Entry("a1", "First"))
        compose.onNodeWithContentDescription("Refresh").performClick()
        compose.eventually(10_000) { titles().size == 2 }

        // Unchanged: the R key asks with the ETag it was given and the 304 changes nothing.
        val before = feeds.requests.size
        key(KeyEvent.KEYCODE_R)
        // Waits for both a new request and an Idle sync state, so the 304 has been handled before
        // the titles are read.
        compose.eventually(10_000) { feeds.requests.size > before && app.sync.state.value is it.zalnodor.claudioread.sync.SyncState.Idle }
        // The expected ETag is rebuilt the way FeedServer makes it, from the current body.
        assertEquals("\"${feeds.pages["/news.xml"].hashCode()}\"", feeds.requests.last().headers["If-None-Match"])
        assertEquals(listOf("First", "Second"), titles())

        // Back in the app after more than 2 minutes: refreshed again; sooner: not.
        feeds.pages["/news.xml"] = rss("News", Entry("a3", "Third"), Entry("a2", "Second"), Entry("a1", "First"))
        // This resume comes right after the last sync, so no fetch should run. Idling the main
        // looper drains pending work before the count is checked.
        scenario.moveToState(Lifecycle.State.STARTED)
        scenario.moveToState(Lifecycle.State.RESUMED)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, titles().size)
        // Moving lastAutoSync back 121 000 ms puts it past the 120 000 ms of two minutes, so the
        // next resume refreshes.
        scenario.onActivity { it.vm.lastAutoSync -= 121_000 }
        scenario.moveToState(Lifecycle.State.STARTED)
        scenario.moveToState(Lifecycle.State.RESUMED)
        compose.eventually(10_000) { titles().size == 3 }
    }

    @Test fun sidebarCountsFollowTheFilterFoldersCollapseAndSelectionNarrows() {
        feeds.pages["/a.xml"] = rss("Alpha", Entry("a1", "Alpha one"), Entry("a2", "Alpha two"))
        feeds.pages["/b.xml"] = rss("Beta", Entry("b1", "Beta one"))
        launch()
        addFeed(feeds.url("/a.xml"), folder = "Work")
        compose.waitForText("Alpha")
        addFeed(feeds.url("/b.xml"))
        compose.waitForText("Beta")
        // Alpha has 2 unread articles and Beta 1, so the Unread row shows 3 and the Work row shows
        // Alpha's 2.
        compose.eventually { compose.onAllNodes(hasText("Unread") and hasText("3")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasText("Work") and hasText("2")).assertExists()
        compose.onNode(hasText("Beta") and hasText("1")).assertExists()

        app.db.setFlag(listOf(app.db.readableDatabase.rawQuery("SELECT id FROM articles WHERE title = 'Beta one'", null)
            .use { it.moveToFirst(); it.getLong(0) }), "is_starred", "star", true)
        // With only Beta one starred, the Starred filter leaves Work with no count of 2, while
        // Beta's row still shows 1.
        compose.onNodeWithText("Starred").performClick()
        compose.eventually(5_000) { compose.onAllNodes(hasText("Work") and hasText("2")).fetchSemanticsNodes().isEmpty() }
        compose.onNode(hasText("Beta") and hasText("1")).assertExists()

        // Collapse the folder: its feed row goes; open again.
        compose.onNodeWithText("All articles").performClick()
        compose.onNodeWithText("Alpha").assertExists()
        // The content description Work is the folder's expand toggle, while the Work text selects
        // the folder.
        compose.onNodeWithContentDescription("Work").performClick()
        waitGone("Alpha")
        compose.onNodeWithContentDescription("Work").performClick()
        compose.waitForText("Alpha")

        compose.onNodeWithText("Work").performClick()
        compose.waitForText("Alpha two")
        assertEquals(0, compose.onAllNodesWithText("Beta one").fetchSemanticsNodes().size)
        // Menu opens the sidebar again so that Beta can be picked.
        compose.onNodeWithContentDescription("Menu").performClick()
        compose.onNodeWithText("Beta").performClick()
        compose.waitForText("Beta one")
        assertEquals(0, compose.onAllNodesWithText("Alpha one").fetchSemanticsNodes().size)
    }

    @Test fun articleListHeadersOrderSwipesAndMarkAllRead() {
        // Items dated 0, 1 and 3 days back produce both the Today and the Yesterday headers.
        feeds.pages["/a.xml"] = rss("Alpha", Entry("a1", "Fresh", 0), Entry("a2", "Older", 1), Entry("a3", "Oldest", 3))
        launch()
        addFeed(feeds.url("/a.xml"))
        compose.waitForText("Alpha")
        openAll()
        compose.waitForText("Today")
        compose.onNodeWithText("Yesterday").assertExists()
        // Gives the top edge of the first node with that title, or a very large value when none is
        // shown, so a missing row counts as last.
        val top = { title: String -> compose.onAllNodesWithText(title).fetchSemanticsNodes().firstOrNull()?.boundsInRoot?.top ?: 1e9f }
        assertTrue(top("Fresh") < top("Older"))
        // Changing the preference alone is enough to reorder the open list.
        app.prefs.update { it.copy(oldestFirst = true) }
        compose.eventually(5_000) { top("Oldest") < top("Older") && top("Older") < top("Fresh") }

        // A right swipe marks the article read and a left swipe stars it, as the flag checked
        // after each one shows.
        compose.onNodeWithText("Fresh").performTouchInput { swipeRight() }
        compose.eventually(5_000) { flag("Fresh", "is_read") }
        compose.onNodeWithText("Older").performTouchInput { swipeLeft() }
        compose.eventually(5_000) { flag("Older", "is_starred") }
        // Read rows stay in the unread list until the selection changes.
        compose.onNodeWithText("Fresh").assertExists()

        compose.onNodeWithContentDescription("Mark all as read").performClick()
        // Fresh is already read, so only Older and Oldest are counted, which gives 2.
        compose.waitForText("Mark 2 articles in Unread as read?")
        compose.onNodeWithText("OK").performClick()
        compose.eventually(5_000) { flag("Older", "is_read") && flag("Oldest", "is_read") }
    }

    @Test fun readerShowsTheArticleAndItsActionsAndKeys() {
        feeds.pages["/a.xml"] = rss("Alpha", Entry("a1", "Fresh", 0, "Body of the fresh one"), Entry("a2", "Older", 1))
        launch()
        addFeed(feeds.url("/a.xml"))
        compose.waitForText("Alpha")
        openAll()
        // Opening an article marks it read.
        compose.onNodeWithText("Fresh").performClick()
        compose.eventually(5_000) { flag("Fresh", "is_read") }
        compose.eventually(5_000) {
            // The article body is loaded through loadDataWithBaseURL, and the shadow keeps the
            // arguments of the last call.
            webView()?.let { shadowOf(it).lastLoadDataWithBaseURL }?.data?.contains("Body of the fresh one") == true
        }
        // Web mode loads the page itself.
        compose.onNodeWithContentDescription("Web page").performClick()
        compose.eventually(5_000) { webView()?.let { shadowOf(it).lastLoadedUrl } == "http://127.0.0.1/a1" }
        compose.onNodeWithContentDescription("Web page").performClick()
        compose.onNodeWithContentDescription("Add star").performClick()
        compose.eventually(5_000) { flag("Fresh", "is_starred") }
        compose.onNodeWithContentDescription("Mark as unread").performClick()
        compose.eventually(5_000) { !flag("Fresh", "is_read") }

        compose.onNodeWithContentDescription("Share").performClick()
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals(feeds.url("/a1").replace(feeds.url("/"), "http://127.0.0.1/"),
            chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT))
        compose.onNodeWithContentDescription("Open in browser").performClick()
        assertEquals("http://127.0.0.1/a1", shadowOf(app).nextStartedActivity.dataString)

        // Keys: j next, k previous, m read, s star, b browser.
        key(KeyEvent.KEYCODE_J)
        // J moves to Older, and opening it marks it read; M then clears that flag.
        compose.eventually(5_000) { open()?.let { it.title == "Older" && it.isRead } == true }
        key(KeyEvent.KEYCODE_M)
        compose.eventually(5_000) { open()?.isRead == false }
        key(KeyEvent.KEYCODE_S)
        compose.eventually(5_000) { open()?.isStarred == true }
        key(KeyEvent.KEYCODE_B)
        assertEquals("http://127.0.0.1/a2", shadowOf(app).nextStartedActivity.dataString)
        // K goes back to Fresh, whose body is loaded into the web view again.
        key(KeyEvent.KEYCODE_K)
        compose.eventually(5_000) { webView()?.let { shadowOf(it).lastLoadDataWithBaseURL }?.data?.contains("Body of the fresh one") == true }
    }

    @Test fun unsubscribeAfterConfirmationKeepsStarredArticles() {
        feeds.pages["/a.xml"] = rss("Alpha", Entry("a1", "Keep me"), Entry("a2", "Drop me"))
        launch()
        addFeed(feeds.url("/a.xml"))
        compose.waitForText("Alpha")
        // Stars the article through the view model directly, on the activity's thread.
        scenario.onActivity { it.vm.toggleStar(idOf("Keep me"), true) }
        compose.eventually(5_000) { flag("Keep me", "is_starred") }
        // A long press on the feed row offers Unsubscribe. The confirm button repeats that word,
        // so the last match is clicked.
        compose.onNodeWithText("Alpha").performTouchInput { longClick() }
        compose.onNodeWithText("Unsubscribe").performClick()
        compose.waitForText("Unsubscribe from Alpha?")
        compose.onAllNodesWithText("Unsubscribe").onLast().performClick()
        compose.eventually(5_000) { app.db.feeds().isEmpty() }
        // Only the starred article survives the removal of its feed.
        assertEquals(listOf("Keep me"), titles())
    }

    @Test fun opmlImportCountsNewFeedsAndExportImportsBack() {
        feeds.pages["/a.xml"] = rss("Alpha", Entry("a1", "One"))
        feeds.pages["/b.xml"] = rss("Beta", Entry("b1", "Two"))
        // Three outlines list Alpha twice. The duplicate is not counted, so 2 feeds are imported,
        // Alpha in Work and Beta with no folder.
        val opml = File(app.cacheDir, "in.opml").apply {
            writeText("""<?xml version="1.0"?><opml version="2.0"><body><outline text="Work">
                <outline type="rss" text="Alpha" xmlUrl="${feeds.url("/a.xml")}"/></outline>
                <outline type="rss" text="Beta" xmlUrl="${feeds.url("/b.xml")}"/>
                <outline type="rss" text="Alpha again" xmlUrl="${feeds.url("/a.xml")}"/></body></opml>""")
        }
        launch()
        compose.onNodeWithText("Settings").performClick()
        compose.onNodeWithText("Import OPML").performScrollTo().performClick()
        // The click starts a document picker, and answerPicker hands it the file as the result.
        answerPicker(Intent.ACTION_OPEN_DOCUMENT, opml)
        compose.waitForText("2 feeds imported")
        assertEquals(listOf("Work", null), app.db.feeds().map { it.folder })

        val out = File(app.cacheDir, "out.opml")
        compose.onNodeWithText("Export OPML").performScrollTo().performClick()
        answerPicker(Intent.ACTION_CREATE_DOCUMENT, out)
        compose.waitForText("2 feeds exported")
        val exported = app.db.feeds()
        // Clearing the database makes both feeds new again. The comparison then shows that
        // address, title and folder survive export and import.
        app.db.clearAll()
        compose.onNodeWithText("Import OPML").performScrollTo().performClick()
        answerPicker(Intent.ACTION_OPEN_DOCUMENT, out)
        compose.waitForText("2 feeds imported")
        assertEquals(exported.map { Triple(it.url, it.title, it.folder) }, app.db.feeds().map { Triple(it.url, it.title, it.folder) })
    }

    private fun answerPicker(action: String, file: File) = scenario.onActivity { activity ->
        val shadow = shadowOf(activity)
        // The request must be the picker the test expects. The result carries the file's URI as
        // its data.
        val request = shadow.nextStartedActivityForResult
        assertEquals(action, request.intent.action)
        shadow.receiveResult(request.intent, android.app.Activity.RESULT_OK, Intent().setData(android.net.Uri.fromFile(file)))
    }

    /**
     * Reads the view model's open article on the activity's thread, or null when none is open.
     */
    private fun open(): it.zalnodor.claudioread.data.Article? {
        var article: it.zalnodor.claudioread.data.Article? = null
        scenario.onActivity { article = it.vm.article.value }
        return article
    }

    private fun idOf(title: String) = app.db.readableDatabase.rawQuery("SELECT id FROM articles WHERE title = ?", arrayOf(title))
        .use { it.moveToFirst(); it.getLong(0) }

    /**
     * Walks the view tree from the decor view; when several WebViews exist, the last one found
     * depth first is returned.
     */
    private fun webView(): WebView? {
        var found: WebView? = null
        scenario.onActivity { activity ->
            fun walk(v: View) {
                if (v is WebView) found = v else if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
            }
            walk(activity.window.decorView)
        }
        return found
    }
}
