/*
 * Checks the local reader's rules below the UI. FeedParser runs on sample files and inline XML,
 * FeedFetcher discovery and LocalBackend refresh and pull run against a FeedServer, Html text and
 * image extraction run on literal strings, and OPML import runs through MainViewModel. Each test
 * gets a new FeedServer, closed afterwards, and a fresh App with the local account, plus its own
 * fetcher on a plain OkHttpClient.
 */
package it.zalnodor.claudioread

import android.net.Uri
import androidx.test.ext.junit.runners.AndroidJUnit4
import it.zalnodor.claudioread.data.Account
import it.zalnodor.claudioread.data.Html
import it.zalnodor.claudioread.net.ApiError
import it.zalnodor.claudioread.net.ApiException
import it.zalnodor.claudioread.net.FeedFetcher
import it.zalnodor.claudioread.net.FeedParser
import it.zalnodor.claudioread.net.NotAFeedException
import it.zalnodor.claudioread.sync.LocalBackend
import it.zalnodor.claudioread.ui.MainViewModel
import java.io.File
import java.time.Instant
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

/** The rules the local reader rests on: parsing, discovery, HTML text, refresh, horizon, OPML. */
@RunWith(AndroidJUnit4::class)
class FeedRulesTest {
    private lateinit var app: App
    private lateinit var feeds: FeedServer
    private val fetcher = FeedFetcher(OkHttpClient())

    @Before fun start() {
        feeds = FeedServer()
        app = freshApp()
        app.prefs.saveAccount(Account.LOCAL)
    }

    @After fun stop() = feeds.close()

    /**
     * Turns an ISO-8601 instant into epoch milliseconds, the unit in which the parsed items'
     * published values are compared.
     */
    private fun epoch(text: String) = Instant.parse(text).toEpochMilli()

    @Test fun parsesRssAtomAndRdfWithTheirDates() {
        val parser = FeedParser()
        // The second argument is the address the bytes came from. It acts as the base for relative
        // links, as the RDF case below shows with /one.
        val rss = parser.parse(File("samples/rss.xml").readBytes(), "http://localhost:8000/rss.xml")
        assertEquals("Sample News", rss.title)
        val robins = rss.items.first()
        assertEquals(epoch("2026-12-14T08:30:00Z"), robins.published)
        assertEquals("sample-news-3", robins.guid)
        // content:encoded wins over the description; the image is resolved against the item link.
        assertEquals(true, robins.content.contains("near the pond"))
        assertEquals("Snow expected & roads salted", rss.items.last().title)

        val atom = parser.parse(File("samples/atom.xml").readBytes(), "http://localhost:8000/atom.xml")
        // The expected dates are newest first, in the order the entries appear in the sample.
        assertEquals(listOf(epoch("2026-12-15T10:00:00Z"), epoch("2026-12-10T15:45:00Z")), atom.items.map { it.published })
        // The second entry has no author and gives null, not an empty string.
        assertEquals(listOf("Bea", null), atom.items.map { it.author })
        assertEquals("http://localhost:8000/site.html", atom.siteUrl)

        // Text after the closing root element must not break the parse. The single item is still
        // expected.
        val rdf = """<rdf:RDF xmlns:rdf="http://www.w3.org/1999/02/22-rdf-syntax-ns#" xmlns="http://purl.org/rss/1.0/"
            xmlns:dc="http://purl.org/dc/elements/1.1/"><channel><title>Old</title></channel>
            <item><title>One</title><link>/one</link><dc:date>2026-01-02T03:04:05+01:00</dc:date><dc:creator>Cy</dc:creator></item>
            </rdf:RDF> trailing garbage <<<"""
        val old = parser.parse(rdf.toByteArray(), "http://h.example/feed").items.single()
        // The +01:00 offset is applied, so 03:04:05 at that offset is 02:04:05 UTC.
        assertEquals(epoch("2026-01-02T02:04:05Z"), old.published)
        assertEquals("http://h.example/one", old.url)
        assertEquals("Cy", old.author)
        // A well-formed HTML page is not a feed, so parse throws instead of returning an empty
        // feed.
        assertThrows(NotAFeedException::class.java) { parser.parse("<html><body>hi</body></html>".toByteArray(), "http://h/") }
    }

    @Test fun discoveryTakesTheFeedThenTheAutodiscoveryLinkThenTheUsualPaths() = runBlocking {
        feeds.pages["/news.xml"] = rss("News", Entry("a", "A"))
        // The icon link comes before the alternate link, so discovery has to choose by rel and
        // type. The relative href news.xml resolves against /page.html to /news.xml.
        feeds.pages["/page.html"] = """<link rel="icon" href="/i.png"><link rel="alternate" type="application/atom+xml" href="news.xml">"""
        feeds.pages["/blog/"] = "<html>no links</html>"
        // /blog/ has no autodiscovery link, so its feed is found only through /rss as a usual
        // path.
        feeds.pages["/rss"] = rss("Usual", Entry("u", "U"))
        assertEquals(feeds.url("/news.xml"), fetcher.discover(feeds.url("/news.xml")).url)
        assertEquals(feeds.url("/news.xml"), fetcher.discover(feeds.url("/page.html")).url)
        assertEquals("Usual", fetcher.discover(feeds.url("/blog/")).feed!!.title)
        feeds.pages.remove("/rss")
        // Once /rss is removed, FeedServer answers 404 and FEED_NOT_FOUND follows, while an
        // address with no host is BAD_ADDRESS. The nested runBlocking is needed because
        // assertThrows takes a plain lambda.
        assertEquals(ApiError.FEED_NOT_FOUND, assertThrows(ApiException::class.java) { runBlocking { fetcher.discover(feeds.url("/blog/")) } }.error)
        assertEquals(ApiError.BAD_ADDRESS, assertThrows(ApiException::class.java) { runBlocking { fetcher.discover("http://") } }.error)
    }

    @Test fun htmlBecomesShortTextAndGivesItsFirstRealImage() {
        // The limit is 19 characters: "Hello world & more" has 18, and the ellipsis is the 19th.
        // The script body is dropped, the block boundaries become single spaces and &amp; is
        // decoded.
        assertEquals("Hello world & more…", Html.toText(19, "<p>Hello</p><script>x()</script><div>world &amp; more text</div>"))
        // A <br> becomes one space.
        assertEquals("a b", Html.toText(10, "a<br>b"))
        // A code point past the basic plane stays whole; a decimal entity with hex letters stays as written.
        assertEquals("\uD83D\uDE00 \uD83D\uDE00 &#12ab;", Html.toText(50, "&#x1F600; &#128512; &#12ab;"))
        val html = """<img src="data:image/png;base64,xx"><img src="/pixel.gif"><img src="a.png" width="20">
            <img src="/pics/big.jpg?a=1&amp;b=2" width="640">"""
        // Only the fourth image, 640 wide, is returned; the data URI, /pixel.gif and the 20-wide
        // a.png are passed over. Its src is resolved against the article address, with &amp;
        // decoded in the query.
        assertEquals("http://h.example/pics/big.jpg?a=1&b=2", Html.firstImage(html, "http://h.example/post/1"))
        // With no image the result is null, and a null base is accepted.
        assertNull(Html.firstImage("<p>no images</p>", null))
    }

    @Test fun refreshKeepsFlagsAndOnlyTheFirstFetchPassesTheKeepDaysHorizon() = runBlocking {
        val backend = LocalBackend(app.db, app.prefs, fetcher)
        // Old is 40 days back, yet the first fetch stores it along with New.
        feeds.pages["/a.xml"] = rss("Alpha", Entry("new", "New"), Entry("old", "Old", 40))
        backend.subscribe(feeds.url("/a.xml"), null)
        val ids = app.db.readableDatabase.rawQuery("SELECT id FROM articles", null).use { c -> buildList { while (c.moveToNext()) add(c.getLong(0)) } }
        assertEquals(2, ids.size)
        app.db.setFlag(ids, "is_read", "read", true)
        app.db.setFlag(ids, "is_starred", "star", true)

        // The second fetch adds Newer and Older (31 days back) and repeats New and Old, whose
        // flags were set between the two fetches.
        feeds.pages["/a.xml"] = rss("Alpha", Entry("newer", "Newer"), Entry("older", "Older", 31), Entry("new", "New"), Entry("old", "Old", 40))
        backend.pull()
        val rows = app.db.readableDatabase.rawQuery("SELECT title, is_read, is_starred FROM articles ORDER BY title", null)
            .use { c -> buildList { while (c.moveToNext()) add("${c.getString(0)} ${c.getInt(1)}${c.getInt(2)}") } }
        // Each row is the title followed by the is_read and is_starred digits. Old 11 keeps the
        // 40-day item and its flags from the first fetch, while Older, at 31 days, is absent
        // because the horizon now applies.
        assertEquals(listOf("New 11", "Newer 00", "Old 11"), rows)
    }

    @Test fun pullFailsOnlyWhenEveryFeedFails() = runBlocking {
        val backend = LocalBackend(app.db, app.prefs, fetcher)
        feeds.pages["/a.xml"] = rss("Alpha", Entry("a", "A"))
        feeds.pages["/b.xml"] = rss("Beta", Entry("b", "B"))
        backend.subscribe(feeds.url("/a.xml"), null)
        backend.subscribe(feeds.url("/b.xml"), null)
        // With /a.xml gone, pull still succeeds because Beta answers. With both gone it throws
        // SERVER.
        feeds.pages.remove("/a.xml")
        backend.pull()
        feeds.pages.remove("/b.xml")
        assertEquals(ApiError.SERVER, assertThrows(ApiException::class.java) { runBlocking { backend.pull() } }.error)
    }

    @Test fun opmlFoldersComeFromTheInnermostOutlineOrTheCategory() = runBlocking {
        val vm = MainViewModel(app)
        val file = File(app.cacheDir, "f.opml")
        // The root element is OPML in upper case. Outlines nest up to three deep, /2 appears
        // twice, and one address uses ftp.
        file.writeText("""<?xml version="1.0"?><OPML><body>
            <outline title="Outer"><outline text="Inner"><outline xmlUrl="http://h.example/1"/></outline>
              <outline xmlUrl="http://h.example/2" title="Two"/></outline>
            <outline xmlUrl="http://h.example/3" category="/Tech/"/>
            <outline xmlUrl="http://h.example/2" title="Two again"/>
            <outline xmlUrl="ftp://h.example/4"/></body></OPML>""")
        // Of the five outlines with an xmlUrl, the repeated /2 and the ftp address are not
        // counted, which leaves 3.
        assertEquals("3 feeds imported", vm.importOpml(Uri.fromFile(file)))
        // /1 takes Inner, its nearest enclosing outline, rather than Outer. /2 keeps Outer from
        // its first entry, and /3 takes Tech from the category with the slashes removed.
        assertEquals(
            listOf("http://h.example/1 Inner", "http://h.example/2 Outer", "http://h.example/3 Tech"),
            app.db.feeds().map { "${it.url} ${it.folder}" },
        )
        file.writeText("<html><body>not opml</body></html>")
        assertEquals("That file is not a valid OPML file", vm.importOpml(Uri.fromFile(file)))
    }
}
