/*
 * Gives tests an HTTP server held in memory. Tests put bodies into pages by path; dispatch answers
 * from that map with an ETag and records each request. rss builds RSS 2.0 bodies dated relative to
 * the current time. The server starts as the object is built, so url works at once, and close
 * shuts it down.
 */
package it.zalnodor.claudioread

import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import mockwebserver3.Dispatcher
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import mockwebserver3.RecordedRequest

/** Serves feeds and pages from memory on 127.0.0.1, with an ETag each; a matching If-None-Match gets a 304. */
class FeedServer : Dispatcher() {
    /**
     * Concurrent collections, because dispatch runs on the server's threads while the test thread
     * edits pages and reads requests.
     */
    val pages = ConcurrentHashMap<String, String>()
    val requests = CopyOnWriteArrayList<RecordedRequest>()
    val server = MockWebServer().also { it.dispatcher = this; it.start() }

    fun url(path: String) = server.url(path).toString()

    override fun dispatch(request: RecordedRequest): MockResponse {
        requests += request
        // Pages are looked up by encoded path, so a query string does not select a page. An
        // unknown path gets a 404.
        val body = pages[request.url.encodedPath] ?: return MockResponse.Builder().code(404).build()
        // The ETag is the body's hashCode in quotes. Replacing a page with different text changes
        // it, and a test can rebuild it from the same body.
        val etag = "\"${body.hashCode()}\""
        if (request.headers["If-None-Match"] == etag) return MockResponse.Builder().code(304).build()
        return MockResponse.Builder().addHeader("ETag", etag).body(body).build()
    }

    override fun close() = server.close()
}

class Entry(val guid: String, val title: String, val daysAgo: Long = 0, val text: String = "Text of $title")

/** An RSS 2.0 feed whose items are dated [Entry.daysAgo] days (and a minute) before now. */
fun rss(title: String, vararg entries: Entry): String = buildString {
    append("<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>$title</title><link>http://127.0.0.1/</link>")
    for (e in entries) {
        // The extra minute keeps an item dated 0 days back slightly in the past.
        val date = ZonedDateTime.now(ZoneOffset.UTC).minusDays(e.daysAgo).minusMinutes(1)
        append("<item><title>${e.title}</title><link>http://127.0.0.1/${e.guid}</link><guid>${e.guid}</guid>")
        append("<pubDate>${DateTimeFormatter.RFC_1123_DATE_TIME.format(date)}</pubDate><description>${e.text}</description></item>")
    }
    append("</channel></rss>")
}
