package it.zalnodor.claudioread

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import it.zalnodor.claudioread.data.Account
import it.zalnodor.claudioread.update.SiteUpdater
import it.zalnodor.claudioread.update.UpdateDownload
import it.zalnodor.claudioread.update.UpdateManifest
import it.zalnodor.claudioread.update.UpdateRejectedException
import java.io.File
import java.net.InetAddress
import java.security.MessageDigest
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import mockwebserver3.Dispatcher
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import mockwebserver3.RecordedRequest
import okhttp3.OkHttpClient
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class UpdateTest {
    @get:Rule val compose = composeRule()
    private lateinit var app: App
    private var scenario: ActivityScenario<MainActivity>? = null
    private val server = MockWebServer()
    /** The server's answers, in the order the app asks; a request waits for its answer. */
    private val answers = LinkedBlockingQueue<MockResponse>()
    private val apk = ByteArray(200_000) { (it % 251).toByte() }

    private fun sha256(bytes: ByteArray) = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }
    private fun manifest(versionCode: Int = 6, minSdk: Int = 26, file: String = "claudioread-0.6.0.apk", size: Long = apk.size.toLong(), sha256: String = sha256(apk)) =
        UpdateManifest("0.6.0", versionCode, minSdk, file, size, sha256, "Faster sync")
    private fun answer(manifest: UpdateManifest) = answers.add(MockResponse.Builder().body(Json.encodeToString(UpdateManifest.serializer(), manifest)).build())
    private fun answer(bytes: ByteArray, bytesPer100Ms: Long? = null) = answers.add(
        MockResponse.Builder().body(Buffer().write(bytes)).apply { bytesPer100Ms?.let { throttleBody(it, 100, TimeUnit.MILLISECONDS) } }.build(),
    )
    private fun download(manifest: UpdateManifest, file: File) = runBlocking {
        UpdateDownload(OkHttpClient(), manifest, file, {}, server.url("/app/latest.json").toString()).download(this)
    }

    @Before fun start() {
        app = freshApp()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = answers.poll(10, TimeUnit.SECONDS) ?: MockResponse.Builder().code(404).build()
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        app.updater = SiteUpdater(app, OkHttpClient(), server.url("/app/latest.json").toString())
        app.prefs.saveAccount(Account.LOCAL)
    }

    @After fun close() {
        scenario?.close()
        server.close()
    }

    @Test fun checkForUpdatesInAboutShowsCheckingThenItsOutcome() {
        answer(manifest(versionCode = 5))
        scenario = ActivityScenario.launch(MainActivity::class.java)
        assertEquals("/app/latest.json", server.takeRequest(10, TimeUnit.SECONDS)?.url?.encodedPath)
        compose.onNodeWithText("About").performClick()
        compose.onNodeWithText("Check for updates").performClick()
        compose.waitForText("Checking…")
        answer(manifest(versionCode = 5))
        compose.waitForText("You have the latest version")
        answers.add(MockResponse.Builder().code(500).build())
        compose.onNodeWithText("Check for updates").performClick()
        compose.waitForText("The check failed")
        answer(manifest())
        compose.onNodeWithText("Check for updates").performClick()
        compose.waitForText("Version 0.6.0 is available")
        compose.onNodeWithText("Faster sync").assertExists()
        compose.onNodeWithText("Later").performClick()
        compose.eventually(5_000) { compose.onAllNodesWithText("Version 0.6.0 is available").fetchSemanticsNodes().isEmpty() }
    }

    @Test fun silentCheckOffersTheUpdateThenTheVerifiedDownloadGoesToTheInstaller() {
        answer(manifest())
        scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.waitForText("Version 0.6.0 is available")
        // A broken file is rejected, deleted and the offer says so.
        answer(apk.copyOf().also { it[7] = 0 })
        compose.onNodeWithText("Download").performClick()
        compose.waitForText("The update could not be downloaded")
        assertFalse(File(app.cacheDir, "updates/claudioread-0.6.0.apk").exists())

        answer(apk, bytesPer100Ms = 32_768)
        compose.onNodeWithText("Download").performClick()
        compose.waitForText("Downloading 0.6.0…")
        compose.eventually(10_000) {
            compose.onAllNodes(SemanticsMatcher("partial progress") {
                it.config.getOrNull(SemanticsProperties.ProgressBarRangeInfo)?.current?.let { p -> p > 0f && p < 1f } == true
            }).fetchSemanticsNodes().isNotEmpty()
        }
        compose.eventually(10_000) { compose.onAllNodesWithText("Downloading 0.6.0…").fetchSemanticsNodes().isEmpty() }
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        assertEquals("content://it.zalnodor.claudioread.updates/updates/claudioread-0.6.0.apk", intent.data.toString())
        assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        assertArrayEquals(apk, File(app.cacheDir, "updates/claudioread-0.6.0.apk").readBytes())
    }

    @Test fun onlyANewerVersionWhoseMinSdkIsMetIsOffered() {
        // The installed versionCode is 5 (the manifest); Robolectric runs SDK 35.
        assertTrue(app.updater.isNewer(manifest(versionCode = 6, minSdk = 35)))
        assertFalse(app.updater.isNewer(manifest(versionCode = 5)))
        assertFalse(app.updater.isNewer(manifest(versionCode = 4)))
        assertFalse(app.updater.isNewer(manifest(versionCode = 6, minSdk = 36)))
    }

    @Test fun theDownloadComesOnlyFromTheManifestDirectory() {
        val file = File(app.cacheDir, "update.apk")
        val elsewhere = listOf(
            "../claudioread.apk", "sub/claudioread.apk", "/claudioread.apk",
            server.url("/app/claudioread.apk").newBuilder().host("127.0.0.2").toString(),
            server.url("/app/claudioread.apk").newBuilder().port(server.port + 1).toString(),
            server.url("/app/claudioread.apk").newBuilder().scheme("https").toString(),
        )
        for (name in elsewhere) assertThrows(name, UpdateRejectedException::class.java) { download(manifest(file = name), file) }
        assertEquals(0, server.requestCount)
        for (name in listOf("claudioread.apk", "/app/claudioread.apk", server.url("/app/claudioread.apk").toString())) {
            answer(apk)
            download(manifest(file = name), file)
            assertEquals("/app/claudioread.apk", server.takeRequest().url.encodedPath)
            assertArrayEquals(apk, file.readBytes())
        }
    }

    @Test fun aFileOfAnotherSizeOrDigestIsRejectedAndDeleted() {
        val file = File(app.cacheDir, "update.apk")
        for (wrong in listOf(manifest(size = apk.size - 1L), manifest(size = apk.size + 1L), manifest(sha256 = sha256(apk.copyOf(10))))) {
            answer(apk)
            assertThrows(wrong.toString(), UpdateRejectedException::class.java) { download(wrong, file) }
            assertFalse(file.exists())
        }
    }
}
