package it.zalnodor.claudioread

import androidx.test.ext.junit.runners.AndroidJUnit4
import it.zalnodor.claudioread.data.NewArticle
import it.zalnodor.claudioread.data.Service
import it.zalnodor.claudioread.net.ApiError
import it.zalnodor.claudioread.net.ApiException
import it.zalnodor.claudioread.net.FeedFetcher
import it.zalnodor.claudioread.net.GReaderApi
import it.zalnodor.claudioread.net.OpmlFeed
import it.zalnodor.claudioread.sync.GReaderBackend
import java.net.InetAddress
import kotlinx.coroutines.runBlocking
import mockwebserver3.Dispatcher
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import mockwebserver3.RecordedRequest
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

/** The rules of the Google Reader client and of the state reconcile, against a MockWebServer. */
@RunWith(AndroidJUnit4::class)
class GReaderApiTest {
    /**
     * Port 0 lets the system pick a free port. The API's base address is read from the started
     * server.
     */
    private val server = MockWebServer().apply { start(InetAddress.getByName("127.0.0.1"), 0) }
    private val api = GReaderApi(server.url("/api/greader.php").toString(), OkHttpClient(), "auth")

    @After fun close() = server.close()

    /**
     * Enqueued replies are served first in, first out, so the calls in a test must come in the
     * order the replies were queued. badToken adds the header that marks the write token as
     * rejected.
     */
    private fun reply(body: String = "OK", code: Int = 200, badToken: Boolean = false) = server.enqueue(
        MockResponse.Builder().code(code).body(body).apply { if (badToken) addHeader("X-Reader-Google-Bad-Token", "true") }.build(),
    )

    /** The last [count] requests as "token" or "edit-tag T=<write token>". */
    private fun requests(count: Int) = List(count) {
        // takeRequest waits for the next recorded request, in arrival order.
        val request = server.takeRequest()
        val path = request.url.pathSegments.last()
        // The write token is the T field of the form body. The token fetch has none, so it shows
        // as its path segment alone.
        val token = Regex("(?:^|&)T=([^&]*)").find(request.body?.utf8().orEmpty())?.groupValues?.get(1)
        if (token == null) path else "$path T=$token"
    }

    /**
     * Returns null when the block succeeds and the ApiError of an ApiException otherwise. Any
     * other exception still fails the test.
     */
    private fun errorOf(block: suspend () -> Unit): ApiError? =
        try {
            runBlocking { block() }
            null
        } catch (e: ApiException) {
            e.error
        }

    @Test fun theWriteTokenIsFetchedOnceAndRefetchedOnceWhenRejected() {
        // The six replies are token t1, two accepted edits, a 401 with the bad-token header, token
        // t2 and an accepted edit. Three editTag calls thus make six requests, with the third call
        // retried once using t2.
        reply("t1\n"); reply(); reply(); reply(code = 401, badToken = true); reply("t2"); reply()
        runBlocking { for (id in 1L..3L) api.editTag(listOf(id), "user/-/state/com.google/read", null) }
        assertEquals(
            listOf("token", "edit-tag T=t1", "edit-tag T=t1", "edit-tag T=t1", "token", "edit-tag T=t2"),
            requests(6),
        )

        // A second rejection in a row is not retried again.
        reply(code = 401, badToken = true); reply("t3"); reply(code = 401, badToken = true)
        // Here t2 is rejected, t3 is fetched and also rejected, and the call ends with
        // SESSION_EXPIRED after three requests. That brings the total to 6 + 3 = 9.
        assertEquals(ApiError.SESSION_EXPIRED, errorOf { api.editTag(listOf(4), "user/-/state/com.google/read", null) })
        assertEquals(listOf("edit-tag T=t2", "token", "edit-tag T=t3"), requests(3))
        assertEquals(9, server.requestCount)
    }

    @Test fun itemIdsFollowsTheContinuationOnlyAfterAFullPage() {
        reply("""{"itemRefs":[{"id":"1"},{"id":"2"}],"continuation":"page2"}""")
        reply("""{"itemRefs":[{"id":"3"}],"continuation":"page3"}""")
        // The first page is full (2 ids for limit 2), so its continuation page2 is sent as c. The
        // second page has 1 id, so page3 is never requested.
        assertEquals(listOf(1L, 2L, 3L), runBlocking { api.itemIds("user/-/state/com.google/reading-list", limit = 2) })
        assertEquals(listOf(null, "page2"), List(2) { server.takeRequest().url.queryParameter("c") })
        assertEquals(2, server.requestCount)
    }

    @Test fun a401FromClientLoginIsBadCredentialsAndFromOtherCallsAnExpiredSession() {
        // Neither 401 carries the bad-token header. The same status gives BAD_CREDENTIALS from
        // login and SESSION_EXPIRED from subscriptions.
        reply(code = 401); reply(code = 401)
        assertEquals(ApiError.BAD_CREDENTIALS, errorOf { api.login("reader", "wrong") })
        assertEquals(ApiError.SESSION_EXPIRED, errorOf { api.subscriptions() })
    }

    @Test fun itemIdsInTheDecimalAndTheLongTagFormAreTheSame() {
        // Hex 3039 is 12345 in decimal, the same value as the plain form below.
        assertEquals(12345L, GReaderApi.parseItemId("tag:google.com,2005:reader/item/0000000000003039"))
        assertEquals(12345L, GReaderApi.parseItemId("12345"))
        // The tag form is unsigned hex, the decimal form signed.
        assertEquals(-1L, GReaderApi.parseItemId("tag:google.com,2005:reader/item/ffffffffffffffff"))
        assertEquals(-1L, GReaderApi.parseItemId("-1"))
    }

    @Test fun anImportedFeedIsSubscribedUnderItsTitleInItsFolder() {
        reply("t1"); reply()
        val app = freshApp()
        val backend = GReaderBackend(api, Service.FRESHRSS, app.db, app.prefs, FeedFetcher(OkHttpClient()))
        // One import makes a token request, then a subscribe request. Its URL-encoded form carries
        // the address as s, the title as t, the folder as the label user/-/label/News in a, and
        // the write token as T.
        assertEquals(1, runBlocking { backend.importFeeds(listOf(OpmlFeed("http://h.example/a.xml", "Alpha", null, "News"))) })
        assertEquals("token", requests(1).single())
        assertEquals(
            "ac=subscribe&s=http%3A%2F%2Fh.example%2Fa.xml&t=Alpha&a=user%2F-%2Flabel%2FNews&T=t1",
            server.takeRequest().body?.utf8(),
        )
    }

    @Test fun reconcileTakesTheServersUnreadSetAndKeepsPendingChanges() {
        val app = freshApp()
        val unread = listOf(2L, 3L, 4L)
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val url = request.url
                // The reading list with read items excluded (s plus xt) returns the server's
                // unread ids 2, 3 and 4. Any other stream query returns all four ids.
                val ids = if (url.queryParameter("s") == "user/-/state/com.google/reading-list" &&
                    url.queryParameter("xt") == "user/-/state/com.google/read"
                ) unread else listOf(1L, 2L, 3L, 4L)
                return MockResponse.Builder().body("""{"itemRefs":[${ids.joinToString(",") { "{\"id\":\"$it\"}" }}]}""").build()
            }
        }
        // Local state before reconcile: 1 is unread here but read on the server, 2 is the reverse,
        // 3 is unread on the server but marked read below, and 4 is unread on both sides.
        app.db.upsertArticles(
            arrayListOf(
                article(1, read = false), // read on the server
                article(2, read = true), // unread on the server
                article(3, read = false), // read here, not yet sent
                article(4, read = false),
            ),
        )
        // This local mark is the pending change that reconcile has to keep, even though the server
        // still lists 3 as unread.
        app.db.setFlag(listOf(3), "is_read", "read", true)
        runBlocking { GReaderBackend(api, Service.FRESHRSS, app.db, app.prefs, FeedFetcher(OkHttpClient())).reconcile("read") }
        val read = app.db.readableDatabase.rawQuery("SELECT id FROM articles WHERE is_read = 1 ORDER BY id", null).use { c ->
            generateSequence { if (c.moveToNext()) c.getLong(0) else null }.toList()
        }
        // 1 turns read from the server, 2 turns unread, 3 stays read because of its pending
        // change, and 4 stays unread.
        assertEquals(listOf(1L, 3L), read)
    }

    private fun article(id: Long, read: Boolean) =
        NewArticle(id, "feed/1", "Feed", "Story $id", null, null, "", "", null, id, read, false)
}
