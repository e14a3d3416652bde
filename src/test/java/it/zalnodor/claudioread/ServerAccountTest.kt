package it.zalnodor.claudioread

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.WorkInfo
import androidx.work.WorkManager
import it.zalnodor.claudioread.data.Account
import it.zalnodor.claudioread.data.Service
import it.zalnodor.claudioread.net.GReaderApi
import java.io.Closeable
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.time.Duration
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import mockwebserver3.Dispatcher
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import mockwebserver3.RecordedRequest
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** The stand-in server (stubs/greader) as a subprocess on a free port of 127.0.0.1. */
private class GReaderStub(val user: String = "reader", val password: String = "secret") : Closeable {
    /**
     * The port is taken before the process starts. freePort has already closed its socket, so the
     * subprocess can bind the number.
     */
    val port = freePort()
    val root = "http://127.0.0.1:$port"
    /**
     * Runs the Java source file directly with the test's own JVM from java.home, passing port,
     * user and password as arguments. The child's stderr goes to the test's stderr.
     */
    private val process = ProcessBuilder(
        System.getProperty("java.home") + "/bin/java", "stubs/greader/GReaderServer.java", "$port", user, password,
    ).redirectError(ProcessBuilder.Redirect.INHERIT).start()

    init {
        // Blocks until the process prints its first stdout line, so no test talks to a port that
        // is not yet bound. Construction fails with IllegalStateException unless that line starts
        // with "GReaderServer listening". If the process exits silently, readLine returns null and
        // the check also fails.
        check(process.inputStream.bufferedReader().readLine()?.startsWith("GReaderServer listening") == true)
    }

    /** Another client of the server, signed in: what the tests change or check "on the server". */
    fun api(endpoint: String = "$root/api/greader.php") =
        GReaderApi(endpoint, OkHttpClient(), null).also { runBlocking { it.login(user, password) } }

    /**
     * Called from the test's close, so every test runs against a new process with empty state.
     */
    override fun close() = process.destroy()

    companion object {
        // Binding port 0 on the loopback address lets the system pick an unused port, and use
        // closes the socket before returning the number. One test also uses this to get an address
        // where nothing listens.
        fun freePort() = ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { it.localPort }
    }
}

/** Feeds on 127.0.0.1: /feed.xml "Tech News", /other.xml "Other Feed", /more.xml, and /site.html linking to other.xml. */
private fun feedServer() = MockWebServer().apply {
    // Answers by path alone, so any path other than the four below gets a 404.
    dispatcher = object : Dispatcher() {
        override fun dispatch(request: RecordedRequest): MockResponse {
            // The server's root URL, used as each channel's link and as the prefix of every item
            // link.
            val base = url("/").toString()
            val body = when (request.url.encodedPath) {
                "/feed.xml" -> rss("Tech News", base, "First story", "Second story")
                "/other.xml" -> rss("Other Feed", base, "Other story")
                "/more.xml" -> rss("More Feed", base, "More story")
                "/site.html" -> """<html><head><link rel="alternate" type="application/rss+xml" href="/other.xml"></head></html>"""
                else -> return MockResponse.Builder().code(404).build()
            }
            return MockResponse.Builder().body(body).build()
        }
    }
    // Port 0 picks any free port; tests build feed addresses afterwards through url(path).
    start(InetAddress.getByName("127.0.0.1"), 0)
}

/**
 * Builds a minimal RSS 2.0 document. Each item's link is base followed by its title's hashCode, so
 * the same title always gets the same link across requests.
 */
private fun rss(title: String, base: String, vararg items: String) =
    """<?xml version="1.0"?><rss version="2.0"><channel><title>$title</title><link>$base</link>""" +
        items.joinToString("") { "<item><title>$it</title><link>$base${it.hashCode()}</link><description>About $it</description></item>" } +
        "</channel></rss>"

@RunWith(AndroidJUnit4::class)
class ServerAccountTest {
    @get:Rule val compose = composeRule()
    private lateinit var app: App
    private lateinit var stub: GReaderStub
    /**
     * Signed in at the default "$root/api/greader.php" endpoint with the stub's credentials; used
     * only to arrange and inspect server state.
     */
    private lateinit var server: GReaderApi
    private lateinit var feeds: MockWebServer
    private var scenario: ActivityScenario<MainActivity>? = null

    @Before fun start() {
        app = freshApp()
        stub = GReaderStub()
        // Needs the subprocess already listening, which GReaderStub's init guaranteed before
        // returning.
        server = stub.api()
        feeds = feedServer()
    }

    @After fun close() {
        scenario?.close()
        stub.close()
        feeds.close()
    }

    private fun feed(path: String = "/feed.xml") = feeds.url(path).toString()

    /**
     * Reads the unique work named "sync". The get call waits at most 5 seconds and throws if the
     * result is not ready by then.
     */
    private fun syncWork() = WorkManager.getInstance(app).getWorkInfosForUniqueWork("sync").get(5, TimeUnit.SECONDS)

    /** Saves an account as an earlier sign-in did, then starts the app again with it. */
    private fun storeAccount(service: Service) {
        // FreshRSS accounts use the api/greader.php path under the root and Miniflux the root
        // itself, the same endpoints the sign-in tests expect after signing in through the screen.
        val endpoint = if (service == Service.FRESHRSS) "${stub.root}/api/greader.php" else stub.root
        // A separate client logs in only to obtain the token that a real sign-in would have
        // stored.
        val token = runBlocking { GReaderApi(endpoint, OkHttpClient(), null).login(stub.user, stub.password) }
        app.prefs.saveAccount(Account(service, endpoint, stub.user, token))
        // The database is closed before onCreate runs again, so the app starts over on the same
        // files with the saved account in place.
        app.db.close()
        app.onCreate()
    }

    /** Stored articles as "title[ read][ starred]", sorted. */
    private fun localStates() =
        app.db.readableDatabase.rawQuery("SELECT title, is_read, is_starred FROM articles ORDER BY title", null).use { c ->
            generateSequence { if (c.moveToNext()) c.getString(0) + flags(c.getInt(1) == 1, c.getInt(2) == 1) else null }.toList()
        }

    /** The server's items in the same form. */
    private fun serverStates() = runBlocking {
        // Takes every item id in the reading list, fetches their contents and derives the flags
        // from categories ending in "/read" or "/starred". The result is sorted so it lines up
        // with localStates' ORDER BY title.
        server.itemsContents(server.itemIds("user/-/state/com.google/reading-list")).map { item ->
            item.title + flags(item.categories.any { it.endsWith("/read") }, item.categories.any { it.endsWith("/starred") })
        }.sorted()
    }

    /** Waits until [actual] gives [expected]; fails showing the last value. */
    private fun <T> awaitEquals(expected: T, timeoutMs: Long = 10_000, actual: () -> T) {
        // The main looper runs only when told: WorkManager starts its workers there.
        runCatching { compose.eventually(timeoutMs) { actual() == expected } }
        // runCatching swallows a timeout from eventually, so this final comparison reports the
        // expected value against the latest actual one instead of a bare timeout.
        assertEquals(expected, actual())
    }

    /**
     * Read always comes before starred: (true, true) gives " read starred", and (false, false)
     * gives "".
     */
    private fun flags(read: Boolean, starred: Boolean) = (if (read) " read" else "") + (if (starred) " starred" else "")

    /**
     * Pairs each subscription's URL with its first category label, or with null when it has no
     * category.
     */
    private fun subscriptions() = runBlocking { server.subscriptions().map { it.url to it.categories.firstOrNull()?.label } }

    private fun signIn(service: String, address: String, password: String) {
        // Each field is cleared before typing, so a second sign-in replaces the first attempt's
        // text instead of appending to it.
        compose.onNodeWithText("$service server address").apply { performTextClearance(); performTextInput(address) }
        compose.onNodeWithText("User name").apply { performTextClearance(); performTextInput(stub.user) }
        compose.onNodeWithText("Password").apply { performTextClearance(); performTextInput(password) }
        compose.onNodeWithText("Sign in").performClick()
    }

    @Test fun freshRssSignInRejectsAWrongPasswordThenSyncsFeedsArticlesAndStates() {
        runBlocking {
            server.subscribe(feed(), "News")
            val (second, first) = server.itemIds("user/-/state/com.google/reading-list") // newest first
            // First story is marked read and Second story starred before the app ever signs in.
            // The later localStates check therefore shows that the first sync brings states down
            // along with the articles.
            server.editTag(listOf(first), "user/-/state/com.google/read", null)
            server.editTag(listOf(second), "user/-/state/com.google/starred", null)
        }
        scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.onNodeWithText("FreshRSS").performClick()
        signIn("FreshRSS", stub.root, "wrong")
        compose.waitForText("Wrong user name or password")
        // A rejected password must leave no account stored.
        assertEquals(null, app.prefs.account.value)

        signIn("FreshRSS", stub.root, stub.password)
        awaitEquals(listOf("First story read", "Second story starred")) { localStates() }
        compose.waitForText("News")
        compose.waitForText("Tech News")
        val account = app.prefs.account.value!!
        assertEquals(Service.FRESHRSS to "${stub.root}/api/greader.php", account.service to account.endpoint)
        val feed = app.db.feeds().single()
        assertEquals("News", feed.folder)
        assertEquals(true, feed.iconUrl!!.startsWith("${stub.root}/f.php?"))
        // Signing in arms the periodic sync at 30 × 60 000 = 1 800 000 ms.
        assertEquals(30L * 60_000, syncWork().single().periodicityInfo!!.repeatIntervalMillis)
    }

    @Test fun minifluxSignInReportsAnUnreachableServerThenSignsInAtTheRoot() {
        runBlocking { server.subscribe(feed(), null) }
        scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.onNodeWithText("Miniflux").performClick()
        // freePort's socket is already closed when it returns, so nothing listens on this address
        // and the connection fails.
        signIn("Miniflux", "http://127.0.0.1:${GReaderStub.freePort()}", stub.password)
        compose.waitForText("Cannot reach the server")

        signIn("Miniflux", stub.root, stub.password)
        compose.waitForText("Tech News")
        assertEquals(Service.MINIFLUX to stub.root, app.prefs.account.value!!.let { it.service to it.endpoint })
    }

    @Test fun minifluxAddsTheFeedFoundAtASiteAddressAndUnsubscribesIt() {
        storeAccount(Service.MINIFLUX)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.onNodeWithContentDescription("Add feed").performClick()
        // site.html holds only a link to other.xml. The subscription below being other.xml, filed
        // in "Reading", shows the app found the feed from the page.
        compose.onNodeWithText("Feed or site address").performTextInput(feed("/site.html"))
        compose.onNodeWithText("Folder (optional)").performTextInput("Reading")
        compose.onNodeWithText("Add").performClick()
        compose.waitForText("Other Feed")
        assertEquals(listOf(feed("/other.xml") to "Reading"), subscriptions())

        compose.onNodeWithText("Other Feed").performTouchInput { longClick() }
        // Two clicks on the same label: the second confirms the action that the first one started.
        compose.onNodeWithText("Unsubscribe").performClick()
        compose.onNodeWithText("Unsubscribe").performClick()
        // Waits until the row is gone before asking the server, so the unsubscribe has had time to
        // be sent.
        compose.eventually(10_000) { compose.onAllNodesWithText("Other Feed").fetchSemanticsNodes().isEmpty() }
        assertEquals(emptyList<Any>(), subscriptions())
    }

    @Test fun readAndStarChangesGoToTheServerAndServerChangesComeBack() {
        runBlocking { server.subscribe(feed(), null) }
        storeAccount(Service.FRESHRSS)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.waitForText("Tech News")
        compose.onNodeWithText("Tech News").performClick()
        compose.waitForText("First story")
        compose.onNodeWithText("First story").performClick()
        // Waits up to 5 s for the article view to show its star button.
        compose.eventually(5_000) { compose.onAllNodesWithContentDescription("Add star").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("Add star").performClick()
        // Sent after a 3 s pause on the main looper, whose clock moves only when told.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        // Opening the article marked it read and the star added starred, and both must reach the
        // server; Second story stays untouched.
        awaitEquals(listOf("First story read starred", "Second story")) { serverStates() }

        // Changed on the server; changed in the app and refreshed before the pause ends.
        runBlocking { server.editTag(listOf(2), "user/-/state/com.google/read", null) } // the stub's id of "Second story"
        // Marks First story unread in the app while the server has just marked Second story read.
        // Both changes must survive the refresh below.
        compose.onNodeWithContentDescription("Mark as unread").performClick()
        // first() of the sorted list is First story, which now has lost its read flag locally.
        awaitEquals("First story starred", 5_000) { localStates().first() }
        compose.onNodeWithContentDescription("Back").performClick()
        // The button shows a spinner, not "Refresh", while a sync runs.
        compose.eventually(10_000) { compose.onAllNodesWithContentDescription("Refresh").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("Refresh").performClick()
        // After the refresh the app has pulled the server's read flag for Second story and kept
        // its own unread change for First story; the server agrees on both.
        awaitEquals(listOf("First story starred", "Second story read")) { localStates() }
        assertEquals(listOf("First story starred", "Second story read"), serverStates())
    }

    @Test fun backgroundSyncIsArmedAtStartRunsTheSyncAndFollowsTheSetting() {
        runBlocking { server.subscribe(feed(), null) }
        storeAccount(Service.FRESHRSS)
        // No screen is open: the periodic work alone brings the articles.
        awaitEquals(listOf("First story", "Second story")) { localStates() }
        // Only one entry exists for the unique work, repeating every 1 800 000 ms.
        assertEquals(30L * 60_000, syncWork().single().periodicityInfo!!.repeatIntervalMillis)

        scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.onNodeWithText("Settings").performClick()
        compose.onNodeWithText("1 hour").performScrollTo().performClick()
        // Choosing "1 hour" replaces the schedule with 60 × 60 000 = 3 600 000 ms.
        awaitEquals(60L * 60_000, 5_000) { syncWork().single().periodicityInfo!!.repeatIntervalMillis }
        compose.onNodeWithText("Never").performScrollTo().performClick()
        // Choosing "Never" cancels the unique work, leaving its single entry in the CANCELLED
        // state.
        awaitEquals(listOf(WorkInfo.State.CANCELLED), 5_000) { syncWork().map { it.state } }
    }

    @Test fun opmlImportSubscribesEachNewFeedOnTheServer() {
        runBlocking { server.subscribe(feed(), null) }
        storeAccount(Service.FRESHRSS)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.waitForText("Tech News")
        // The OPML lists the already subscribed feed() at the top level and two new feeds inside a
        // "Reading" outline, which should become their folder.
        val opml = File(app.cacheDir, "feeds.opml").apply {
            writeText(
                """<opml version="2.0"><body><outline text="Tech News" xmlUrl="${feed()}"/>""" +
                    """<outline text="Reading"><outline text="Other" xmlUrl="${feed("/other.xml")}"/>""" +
                    """<outline text="More" xmlUrl="${feed("/more.xml")}"/></outline></body></opml>""",
            )
        }
        compose.onNodeWithText("Settings").performClick()
        compose.onNodeWithText("Import OPML").performScrollTo().performClick()
        scenario!!.onActivity {
            // Robolectric holds the started document picker instead of showing it. The test
            // answers that request with a file Uri, as if the user had picked feeds.opml.
            val picker = shadowOf(it).nextStartedActivityForResult
            shadowOf(it).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(opml)))
        }
        // Only two feeds count as imported because feed() was already subscribed.
        compose.waitForText("2 feeds imported")
        assertEquals(
            listOf(feed() to null, feed("/other.xml") to "Reading", feed("/more.xml") to "Reading"),
            subscriptions(),
        )
    }

    @Test fun signOutClearsAccountArticlesAndBackgroundSync() {
        runBlocking { server.subscribe(feed(), null) }
        storeAccount(Service.FRESHRSS)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        awaitEquals(listOf("First story", "Second story")) { localStates() }
        // The periodic work is still scheduled before signing out.
        assertEquals(false, syncWork().single().state.isFinished)
        compose.onNodeWithText("Settings").performClick()
        compose.onNodeWithText("Sign out").performScrollTo().performClick()
        // The second "Sign out" node is the confirming one; onLast picks it over the settings row.
        compose.onAllNodesWithText("Sign out").onLast().performClick()
        compose.waitForText("Where do your feeds live?")
        // Clearing may finish after the onboarding screen appears, so the test polls until both
        // tables are empty.
        compose.eventually(5_000) { localStates().isEmpty() && app.db.feeds().isEmpty() }
        assertEquals(null, app.prefs.account.value)
        assertEquals(listOf(WorkInfo.State.CANCELLED), syncWork().map { it.state })
    }
}
