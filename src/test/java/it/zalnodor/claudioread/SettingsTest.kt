package it.zalnodor.claudioread

import android.content.Intent
import android.database.DatabaseUtils
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.unit.dp
import androidx.core.view.children
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.WorkManager
import it.zalnodor.claudioread.data.Account
import it.zalnodor.claudioread.data.Feed
import it.zalnodor.claudioread.data.Filter
import it.zalnodor.claudioread.data.Settings
import it.zalnodor.claudioread.data.ThemeMode
import it.zalnodor.claudioread.sync.SyncState
import it.zalnodor.claudioread.sync.SyncWorker
import it.zalnodor.claudioread.ui.DarkPalette
import it.zalnodor.claudioread.ui.LightPalette
import it.zalnodor.claudioread.update.SiteUpdater
import java.net.InetAddress
import java.time.Instant
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import mockwebserver3.Dispatcher
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import mockwebserver3.RecordedRequest
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingsTest {
    @get:Rule val compose = composeRule()
    private lateinit var app: App
    private var scenario: ActivityScenario<MainActivity>? = null
    private val server = MockWebServer()

    @Before fun start() {
        app = freshApp()
        // Stored before any launch, so the app opens on the main screen instead of onboarding.
        app.prefs.saveAccount(Account.LOCAL)
    }

    @After fun close() {
        scenario?.close()
        server.close()
    }

    private fun openSettings() {
        // Launches only when no scenario exists yet, so a call after recreate reuses the running
        // activity.
        scenario = scenario ?: ActivityScenario.launch(MainActivity::class.java)
        compose.onNodeWithText("Settings").performClick()
        // Waits for the section heading, matched in upper case, as the sign that the settings
        // screen is shown.
        compose.waitForText("Appearance".uppercase())
    }

    /** A pixel of the sidebar's background, as drawn on the screen. */
    private fun sidebarPixel(): Color {
        // Lets composition settle so the drawn frame reflects the last click.
        compose.waitForIdle()
        var pixel = 0
        scenario!!.onActivity {
            val root = it.window.decorView
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            // Samples x = 2 at half the window's height, a point on the left edge that the test
            // treats as the sidebar.
            pixel = bitmap.getPixel(2, root.height / 2)
        }
        // The sampled Int is ARGB, which Color(Int) reads directly.
        return Color(pixel)
    }

    @Test fun themeSwitchesThePalette() {
        openSettings()
        // With no night qualifier set, the default theme draws the light sidebar.
        assertEquals(LightPalette.sidebar, sidebarPixel())
        compose.onNodeWithText("Dark").performClick()
        assertEquals(DarkPalette.sidebar, sidebarPixel())
        compose.onNodeWithText("System").performClick()
        assertEquals(LightPalette.sidebar, sidebarPixel())
        // System follows the device into night mode; Light does not.
        RuntimeEnvironment.setQualifiers("+night")
        // Recreating the activity applies the new night qualifier, which "System" then follows.
        scenario!!.recreate()
        assertEquals(DarkPalette.sidebar, sidebarPixel())
        openSettings()
        compose.onNodeWithText("Light").performClick()
        assertEquals(LightPalette.sidebar, sidebarPixel())
    }

    @Test fun settingsAreStoredAndTakeEffect() {
        // Epoch seconds: the items below are 3 600 s, 7 200 s and 10 × 86 400 = 864 000 s old.
        val now = System.currentTimeMillis() / 1000
        val items = listOf("Fresh A" to now - 3_600, "Fresh B" to now - 7_200, "Stale C" to now - 10 * 86_400)
        // The dispatcher reads this variable on every request, so replacing it later changes what
        // the next fetch returns.
        var served = emptyList<Pair<String, Long>>()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse.Builder().body(
                "<rss version=\"2.0\"><channel><title>Daily</title>" + served.joinToString("") { (title, time) ->
                    "<item><title>$title</title><guid>$title</guid><description>Text of $title</description>" +
                        "<pubDate>${DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochSecond(time).atOffset(ZoneOffset.UTC))}</pubDate>" +
                        "<enclosure url=\"${server.url("/$title.png")}\" type=\"image/png\"/></item>"
                } + "</channel></rss>",
            ).build()
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        app.db.addFeed(Feed("daily", "Daily", server.url("/feed.xml").toString(), null, null, null))
        scenario = ActivityScenario.launch(MainActivity::class.java)
        // The sync on start reads the feed once (empty), so later reads keep only keepDays.
        compose.eventually(10_000) { server.requestCount == 1 && app.sync.state.value == SyncState.Idle.INSTANCE }

        openSettings()
        compose.onNodeWithText("Serif").performClick()
        // onNode requires exactly one node with SetProgress. Invoking that action with 1.2f sets
        // the value the stored textScale is later checked against.
        compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress)).performSemanticsAction(SemanticsActions.SetProgress) { it(1.2f) }
        // The two switches: "Images in the list", then "Mark as read when opened".
        compose.onAllNodes(isToggleable())[0].performScrollTo().performClick()
        compose.onNodeWithText("Oldest first").performScrollTo().performClick()
        compose.onAllNodes(isToggleable())[1].performScrollTo().performClick()
        compose.onNodeWithText("1 hour").performScrollTo().performClick()
        // One week of keeping articles, so the ten-day-old item is dropped later.
        compose.onNodeWithText("1 week").performScrollTo().performClick()
        compose.onNodeWithText("Close").performClick()
        // Reads the unique periodic work; the hourly choice must have rescheduled it to 60
        // minutes.
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork(SyncWorker.NAME).get().single()
        assertEquals(TimeUnit.MINUTES.toMillis(60), work.periodicityInfo?.repeatIntervalMillis)
        // The background sync that the new interval armed runs now, on WorkManager's own threads.
        compose.eventually(10_000) { server.requestCount == 2 && app.sync.state.value == SyncState.Idle.INSTANCE }

        // Restart: the app reads its stored settings again.
        scenario!!.close()
        // Swapped while no activity is running, so the next fetch, the sync on the next start,
        // returns all three items.
        served = items
        app.onCreate()
        app.updater = SiteUpdater(app, OkHttpClient(), "http://127.0.0.1:1/app/latest.json")
        val stored = app.prefs.settings.value
        // textScale is checked with a tolerance here and then reused as is in the expected
        // Settings, so the equality below tests only the other fields.
        assertEquals(1.2f, stored.textScale, 0.001f)
        assertEquals(Settings(ThemeMode.SYSTEM, stored.textScale, true, true, false, false, 60, 7, Filter.UNREAD), stored)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        // The sync on start has read the feed, now with its items, and finished before the list is used.
        compose.eventually(10_000) { server.requestCount == 3 && app.sync.state.value == SyncState.Idle.INSTANCE }
        compose.onNodeWithText("Daily").performClick()
        compose.waitForText("Fresh A")
        // Kept one week: the ten-day-old item was not stored. Oldest first, and no thumbnails.
        assertEquals(0, compose.onAllNodesWithText("Stale C").fetchSemanticsNodes().size)
        // Fresh B is an hour older than Fresh A and must sit above it in "Oldest first" order.
        assertTrue(compose.onNodeWithText("Fresh B").getBoundsInRoot().top < compose.onNodeWithText("Fresh A").getBoundsInRoot().top)
        val time = DateTimeFormatter.ofPattern("HH:mm").format(Instant.ofEpochSecond(now - 3_600).atZone(ZoneId.systemDefault()))
        // Fresh A's time, formatted HH:mm in the device's zone, must end exactly 16 dp before the
        // root's right edge. useUnmergedTree lets the test find that text even when it is merged
        // into the row.
        assertEquals(16.dp, compose.onRoot().getBoundsInRoot().right - compose.onNodeWithText(time, useUnmergedTree = true).getBoundsInRoot().right)

        // Opening does not mark read; the reader page is serif at 120 %.
        compose.onNodeWithText("Fresh B").performClick()
        compose.eventually(5_000) { compose.onAllNodesWithContentDescription("Add star").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("Add star").performClick()
        compose.eventually(5_000) { compose.onAllNodesWithContentDescription("Remove star").fetchSemanticsNodes().isNotEmpty() }
        // "Mark as read" is still offered after opening and starring, so opening did not mark the
        // article read.
        compose.onNodeWithContentDescription("Mark as read").assertExists()
        var html: String? = null
        // Finds the first WebView in the window and takes the HTML last passed to
        // loadDataWithBaseURL.
        scenario!!.onActivity { html = shadowOf(it.window.decorView.webView()).lastLoadDataWithBaseURL?.data }
        // The HTML itself is the failure message, so a failing check shows the page that was
        // loaded.
        assertTrue(html!!, html!!.contains("font-family: Georgia") && html!!.contains("font-size: 20px"))
    }

    /**
     * Depth-first: returns this view if it is a WebView, otherwise the first match among its
     * children, or null when there is none.
     */
    private fun View.webView(): WebView? = this as? WebView ?: (this as? ViewGroup)?.children?.firstNotNullOfOrNull { it.webView() }

    @Test fun choiceLabelsReadWholeAtPhoneWidth() {
        openSettings()
        val segments = compose.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.RadioButton)).fetchSemanticsNodes()
        // Collects every radio-style choice segment on the screen and requires at least 14 of
        // them.
        assertTrue(segments.size >= 14)
        for (segment in segments) {
            val label = segment.config[SemanticsProperties.Text].joinToString()
            // The semantics action fills the list with the text's layout, and single() insists
            // there is exactly one.
            val layout = mutableListOf<TextLayoutResult>().also { segment.config[SemanticsActions.GetTextLayoutResult].action!!(it) }.single()
            // The label fits when it takes one line, that line holds every character (none cut
            // off), and its width is no more than the segment's.
            assertTrue(label, layout.lineCount == 1 && layout.getLineEnd(0) == label.length && layout.size.width <= segment.size.width)
        }
    }

    @Test fun importAndExportOpenTheDocumentPickers() {
        openSettings()
        compose.onNodeWithText("Import OPML").performScrollTo().performClick()
        // Robolectric records started activities, and nextStartedActivity returns the next one not
        // yet read.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, shadowOf(app).nextStartedActivity.action)
        compose.onNodeWithText("Export OPML").performScrollTo().performClick()
        val export = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, export.action)
        // The proposed file name for the export.
        assertEquals("feeds.opml", export.getStringExtra(Intent.EXTRA_TITLE))
    }

    @Test fun resetOnlyAfterConfirmationReturnsToOnboarding() {
        // The feed answers only after the reset, so the sync on start is still running then.
        val reset = CountDownLatch(1)
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // Each request blocks for up to 10 s, until reset.countDown releases it.
                reset.await(10, TimeUnit.SECONDS)
                return MockResponse.Builder().body(rss("Daily", Entry("a", "Old A"), Entry("b", "Old B"))).build()
            }
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        app.db.addFeed(Feed("daily", "Daily", server.url("/feed.xml").toString(), null, null, null))
        openSettings()
        // The sync on start has sent its single request, which now hangs.
        compose.eventually(5_000) { server.requestCount == 1 }
        compose.onNodeWithText("Reset").performScrollTo().performClick()
        compose.waitForText("Reset the app?")
        compose.onNodeWithText("Cancel").performClick()
        compose.eventually(5_000) { compose.onAllNodesWithText("Reset the app?", substring = true).fetchSemanticsNodes().isEmpty() }
        // Cancelling leaves the stored account as it was.
        assertEquals(Account.LOCAL, app.prefs.account.value)

        compose.onNodeWithText("Reset").performScrollTo().performClick()
        compose.waitForText("Reset the app?")
        // The last "Reset" node is the dialog's confirming button, not the settings row.
        compose.onAllNodesWithText("Reset").onLast().performClick()
        compose.waitForText("Where do your feeds live?")
        assertNull(app.prefs.account.value)
        // Releases the held request, so the sync that was running can finish.
        reset.countDown()
        // The clear waits for the running sync, so none of the old articles is left after it.
        compose.eventually(10_000) {
            app.sync.state.value == SyncState.Idle.INSTANCE && app.db.feeds().isEmpty() &&
                DatabaseUtils.queryNumEntries(app.db.readableDatabase, "articles") == 0L
        }
        // Still one request: the reset started no further feed read.
        assertEquals(1, server.requestCount)
    }
}
