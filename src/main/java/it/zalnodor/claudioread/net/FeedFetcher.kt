package it.zalnodor.claudioread.net

import it.zalnodor.claudioread.data.Html
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Scaricamento e scoperta dei feed: insieme al feed si recuperano ETag e Last-Modified
 * per le richieste condizionali successive.
 *
 * Lo scaricamento ha un tetto di 16 MiB sul corpo, contro dimensioni impossibili o
 * gonfie apposta.
 */
class FeedFetcher(private val client: OkHttpClient) {

    private val parser = FeedParser()

    /** Interpretare l'indirizzo appena inserito; usa l'URL finale dopo i redirect. */
    suspend fun discover(input: String): FetchedFeed {
        val normalized = input.trim()
            .let { if (it.startsWith("feed://")) "https://" + it.removePrefix("feed://") else it }
            .let { if (it.startsWith("http://") || it.startsWith("https://")) it else "https://$it" }

        val page = download(parse(normalized), etag = null, lastModified = null)
        try {
            return FetchedFeed(
                url = page.url,
                feed = parser.parse(page.bytes, page.url),
                etag = page.etag,
                lastModified = page.lastModified,
            )
        } catch (_: NotAFeedException) {
            // È un sito, non un feed: cerchiamo l'autodiscovery nella pagina stessa…
            val html = String(page.bytes, Charsets.UTF_8)
            val discovered = Html.linkTag.findAll(html).mapNotNull { match ->
                val attrs = Html.attributes(match.value)
                attrs["href"]?.takeIf { attrs["rel"]?.lowercase() == "alternate" && "xml" in attrs["type"].orEmpty() }
                    ?.let { Html.resolve(Html.decodeEntities(it), page.url) }
            }.distinct().toList()
            // …e in subordine nei percorsi usuali.
            val candidates = (discovered + USUAL_PATHS.map { Html.resolve(it, page.url) })
                .distinct().take(8)
            // Autodiscovered links come before the usual paths, at most 8 in all, tried in order.
            // fetch turns a non-feed into ApiException, so any failure moves on to the next
            // candidate.
            for (candidate in candidates) {
                try {
                    return fetch(candidate, etag = null, lastModified = null)
                } catch (_: ApiException) { /* non è un feed, prossimo */ }
            }
            // 0 means no HTTP status applies.
            throw ApiException(ApiError.FEED_NOT_FOUND, 0)
        }
    }

    /** Scaricare l'aggiornamento di un feed già noto. */
    suspend fun fetch(url: String, etag: String?, lastModified: String?): FetchedFeed {
        val page = download(parse(url), etag, lastModified)
        // feed = null tells the caller the feed is unchanged since its last validators.
        if (page.notModified) return FetchedFeed(page.url, feed = null, etag, lastModified)
        val parsed = try {
            parser.parse(page.bytes, page.url)
        } catch (e: NotAFeedException) {
            // Il sito serve ancora una pagina, ma non (più) un feed.
            throw ApiException(ApiError.FEED_NOT_FOUND, 0, cause = e)
        }
        return FetchedFeed(
            url = page.url,
            feed = parsed,
            etag = page.etag,
            lastModified = page.lastModified,
        )
    }

    private suspend fun download(url: HttpUrl, etag: String?, lastModified: String?): Page =
        withContext(Dispatchers.IO) {
            val request = Request.Builder()
                .url(url)
                .header("User-Agent", USER_AGENT)
                // application/atom+xml non è un sottotipo di application/xml, quindi va elencato a parte.
                .header(
                    "Accept",
                    "application/rss+xml, application/atom+xml, application/xml;q=0.9, " +
                        "text/xml;q=0.9, */*;q=0.8",
                )
                .apply {
                    // Conditional headers go out only when known; discover passes nulls so the
                    // full body always comes back.
                    if (etag != null) header("If-None-Match", etag)
                    if (lastModified != null) header("If-Modified-Since", lastModified)
                }
                .build()
            try {
                client.newCall(request).execute().use { response ->
                    // Dopo i redirect request.url è dove siamo arrivati.
                    val finalUrl = response.request.url.toString()
                    if (response.code == 304) {
                        // A 304 has no body, so bytes stay empty and the caller's own ETag and
                        // Last-Modified are passed back, keeping the stored validators for the
                        // next request.
                        return@withContext Page(finalUrl, ByteArray(0), etag, lastModified, notModified = true)
                    }
                    if (!response.isSuccessful) {
                        throw ApiException(
                            if (response.code == 403) ApiError.FORBIDDEN else ApiError.SERVER,
                            response.code,
                        )
                    }
                    val source = response.body.source()
                    // request() buffers at most MAX_BODY bytes and stops early at end of stream,
                    // so a longer body is cut rather than rejected. A 20 MiB body yields its first
                    // 16,777,216 bytes.
                    source.request(MAX_BODY)
                    val bytes = source.buffer.readByteArray(minOf(source.buffer.size, MAX_BODY))
                    Page(
                        url = finalUrl,
                        bytes = bytes,
                        etag = response.headers["ETag"],
                        lastModified = response.headers["Last-Modified"],
                        notModified = false,
                    )
                }
            } catch (e: IOException) {
                // Some IOExceptions have no message, so the class name stands in as the
                // description.
                throw ApiException(ApiError.UNREACHABLE, 0, e.message ?: e.javaClass.simpleName, e)
            }
        }

    private class Page(
        val url: String,
        val bytes: ByteArray,
        val etag: String?,
        val lastModified: String?,
        val notModified: Boolean,
    )

    companion object {
        // Tetto sul corpo scaricato.
        private const val MAX_BODY = 16L * 1024 * 1024
        private const val USER_AGENT = "Mozilla/5.0 (compatible; ClaudioRead; RSS reader)"
        private val USUAL_PATHS = listOf("/feed", "/rss", "/feed.xml", "/rss.xml", "/atom.xml", "/index.xml")

        fun parse(url: String): HttpUrl =
            url.toHttpUrlOrNull() ?: throw ApiException(ApiError.BAD_ADDRESS, 0)
    }
}
