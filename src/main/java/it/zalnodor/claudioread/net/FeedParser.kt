/*
 * Reads an RSS or Atom document from raw bytes into a ParsedFeed holding a title, a link and up to
 * 200 items. parse checks the root element, then walks the channel-level elements and hands each
 * item or entry to parseItem. parseItem collects fields from core, content, Dublin Core and Media
 * RSS elements. inner, link and skip each consume one element up to its matching end tag, so
 * callers continue from the next sibling. Parse errors after at least one item still yield a
 * result.
 */
package it.zalnodor.claudioread.net

import it.zalnodor.claudioread.data.Html
import java.io.ByteArrayInputStream
import java.io.IOException
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import java.time.temporal.TemporalQuery
import java.util.Locale
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

/** Lenient RSS / Atom reader built on [XmlPullParser]. */
class FeedParser {

    /**
     * Throws NotAFeedException when no start tag is found, the root is not rss/rdf/feed, or
     * reading fails before any item is collected.
     */
    @Throws(NotAFeedException::class)
    fun parse(bs: ByteArray, baseUrl: String): ParsedFeed {
        val parser = newXmlParser().apply {
            try { setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true) } catch (e: Throwable) {}
        }
        val items = ArrayList<ParsedItem>()
        var title = ""
        var link: String? = null
        try {
            parser.setInput(ByteArrayInputStream(bs), null)
            while (parser.next() != XmlPullParser.START_TAG) {
                if (parser.eventType == XmlPullParser.END_DOCUMENT) throw NotAFeedException()
            }
            // The root name is lowercased first, so "RDF" or "Feed" also pass.
            if (parser.name.lowercase() !in ROOTS) throw NotAFeedException()
        // Reading stops once 200 items are collected, and the rest of the document is never read.
        while (items.size < MAX_ITEMS) {
            val type = parser.next()
            if (type == XmlPullParser.END_DOCUMENT) break
            if (type != XmlPullParser.START_TAG) continue
            val ns = parser.namespace ?: ""
            // The whole foreign element, children included, is consumed, so a namespaced title
            // such as one inside media markup never replaces the feed title.
            if (ns !in CORE) {                   // foreign markup (media, dc, wfw, …): ignore
                skip(parser)
                continue
            }
            // parseItem consumes each item to its end tag, so only a title or link outside items
            // reaches the feed-level branches here.
            when (parser.name.lowercase()) {
                "item", "entry" -> parseItem(parser, baseUrl)?.let { items.add(it) }
                "title" -> { val t = inner(parser); if (title.isEmpty()) title = t }
                "link" -> {
                    val l = link(parser)
                    // The first usable link wins; an Atom rel="self" link yields null from link()
                    // and is passed over.
                    if (l != null && link == null) link = l
                }
                "channel" -> {}               // descend: <channel> is only a container
                else -> skip(parser)
            }
        }
        } catch (e: XmlPullParserException) {
            // A parse error after some items were read ends the loop, and those items are
            // returned.
            if (items.isEmpty()) throw NotAFeedException()  // garbage after good items: keep them
        } catch (e: IOException) {
            if (items.isEmpty()) throw NotAFeedException()  // truncated: keep what we have
        }
        // The title goes through Html.toText with 200, and the channel link is resolved against
        // baseUrl.
        return ParsedFeed(Html.toText(200, title), link?.let { Html.resolve(it, baseUrl) }, items)
    }

    // -- items --------------------------------------------------------------

    @Throws(IOException::class, XmlPullParserException::class)
    private fun parseItem(parser: XmlPullParser, baseUrl: String): ParsedItem? {
        // This depth is the item's own level; only its matching end tag ends the loop below, while
        // nested end tags do not.
        val depth = parser.depth
        var title = ""
        var link: String? = null
        var guid: String? = null
        var date: String? = null
        var updated: String? = null
        var author: String? = null
        var summary = ""
        var content = ""
        var image: String? = null   // first image found wins
        loop@ while (true) {
            val type = parser.next()
            if (type == XmlPullParser.END_DOCUMENT) break
            if (type == XmlPullParser.END_TAG && parser.depth == depth) break
            if (type != XmlPullParser.START_TAG) continue
            val ns = parser.namespace ?: ""
            when {
                ns in CORE -> when (parser.name.lowercase()) {
                    "title" -> title = inner(parser)
                    "link" -> {
                        // An Atom enclosure link can supply the image, and link() then returns
                        // null for it because rel is neither absent nor "alternate", so it never
                        // becomes the item URL.
                        if (parser.getAttributeValue(null, "rel") == "enclosure") {
                            // Atom media (podcasts) lives in rel="enclosure" links
                            val type = parser.getAttributeValue(null, "type") ?: ""
                            if (type.startsWith("image/") && image == null) {
                                image = parser.getAttributeValue(null, "href")
                            }
                        }
                        val l = link(parser)
                        if (l != null && link == null) link = l
                    }
                    "guid", "id" -> guid = inner(parser)
                    "pubdate", "published", "created", "issued" -> date = inner(parser)
                    "updated", "modified" -> updated = inner(parser)
                    "author" -> if (author == null) {
                        // <author><name>…</name></author> or plain text
                        var name: String? = null
                        val sb = StringBuilder()
                        val d = parser.depth
                        // Text is gathered only until the author's own end tag; a nested name
                        // element takes priority over loose text.
                        sub@ while (true) {
                            val t = parser.next()
                            if (t == XmlPullParser.END_DOCUMENT) break
                            if (t == XmlPullParser.END_TAG && parser.depth == d) break
                            if (t == XmlPullParser.START_TAG) {
                                if (parser.name.lowercase() == "name") name = inner(parser)
                                else skip(parser)
                            } else if (t == XmlPullParser.TEXT) sb.append(parser.text)
                        }
                        author = (name ?: sb.toString()).trim().ifEmpty { null }
                    }
                    "description", "summary" -> summary = inner(parser)
                    "content" -> content = inner(parser)
                    "enclosure" -> {   // RSS 2.0 media; skip() consumes to the matching END_TAG
                        val type = parser.getAttributeValue(null, "type") ?: ""
                        if (type.startsWith("image/") && image == null) {
                            image = parser.getAttributeValue(null, "url")
                        }
                        skip(parser)
                    }
                    else -> skip(parser)
                }
                // content:encoded overwrites any plain content seen before it.
                ns == "http://purl.org/rss/1.0/modules/content/" -> when (parser.name.lowercase()) {
                    "encoded" -> content = inner(parser)
                    else -> skip(parser)
                }
                ns == "http://purl.org/dc/elements/1.1/" -> when (parser.name.lowercase()) {
                    "date" -> { val t = inner(parser); if (date == null) date = t }
                    "creator" -> { val t = inner(parser); if (author == null) author = t }
                    else -> skip(parser)
                }
                ns == "http://search.yahoo.com/mrss/" -> when (parser.name.lowercase()) {
                    "thumbnail" -> {
                        if (image == null) image = parser.getAttributeValue(null, "url")
                        skip(parser)
                    }
                    "content" -> {
                        val medium = parser.getAttributeValue(null, "medium")
                        val type = parser.getAttributeValue(null, "type") ?: ""
                        if ((medium == "image" || type.startsWith("image/")) && image == null) {
                            image = parser.getAttributeValue(null, "url")
                        }
                        skip(parser)
                    }
                    "group" -> {}        // descend into the group like <channel>
                    else -> skip(parser)
                }
                else -> skip(parser)
            }
        }

        val resolvedLink = link?.takeIf { it.isNotBlank() }?.let { Html.resolve(it, baseUrl) }
        val rawGuid = guid?.takeIf { it.isNotBlank() }
        // The identity falls back from guid to resolved link to title plus date; with title
        // "Hello" and no date this gives "Hello|null". With no guid, no link and a blank title,
        // the item is dropped.
        val guidIdent = rawGuid ?: resolvedLink ?: (title + "|" + date).takeIf { title.isNotBlank() }
            ?: return null
        return ParsedItem(
            guid = guidIdent,
            title = Html.toText(500, title),
            url = resolvedLink,
            author = author?.takeIf { it.isNotBlank() },
            content = (if (content.isNotBlank()) content else summary),
            imageUrl = image?.takeIf { it.isNotBlank() }?.let { Html.resolve(it, resolvedLink ?: baseUrl) },
            published = parseDate(date) ?: parseDate(updated),
        )
    }

    // -- low-level helpers ----------------------------------------------------

    /** Inner markup of the element re-serialized as text; text inside nested tags is escaped. */
    @Throws(IOException::class, XmlPullParserException::class)
    private fun inner(parser: XmlPullParser): String {
        // This is the depth of the element being read, so reaching an end tag at this depth means
        // the element is finished.
        val d = parser.depth
        val sb = StringBuilder()
        while (true) {
            when (parser.next()) {
                // Text directly inside the element is kept as decoded, so an escaped RSS
                // description such as &lt;b&gt;x becomes <b>x. Text inside nested tags is escaped
                // again, because those tags are written back out as markup.
                XmlPullParser.TEXT -> sb.append(if (parser.depth > d) escape(parser.text) else parser.text)
                XmlPullParser.END_DOCUMENT -> break
                XmlPullParser.START_TAG -> {
                    // Attribute values are escaped so that quotes and ampersands stay valid in the
                    // rebuilt markup; for example, <content><p>a &amp; b</p></content> gives "<p>a
                    // &amp; b</p>".
                    sb.append('<').append(parser.name)
                    for (i in 0 until parser.attributeCount)
                        sb.append(' ').append(parser.getAttributeName(i))
                            .append("=\"").append(escape(parser.getAttributeValue(i))).append('"')
                    sb.append('>')
                }
                XmlPullParser.END_TAG -> {
                    if (parser.depth == d) break
                    // void tags get no closing tag
                    if (parser.name.lowercase() !in VOID_TAGS)
                        sb.append("</").append(parser.name).append('>')
                }
            }
        }
        // Leading and trailing whitespace around the markup is dropped.
        return sb.toString().trim()
    }

    /** Atom: href attribute, no rel or rel=alternate; RSS: element text. */
    @Throws(IOException::class, XmlPullParserException::class)
    private fun link(parser: XmlPullParser): String? {
        val href = parser.getAttributeValue(null, "href")
        val rel = parser.getAttributeValue(null, "rel")
        return if (href != null) {
            // When href is present, the element's text is ignored.
            skip(parser)              // Atom links are void; eat any stray children
            if (rel == null || rel == "alternate") href else null
        } else inner(parser).takeIf { it.isNotEmpty() }
    }

    /** Consume the current element whole, children included. */
    @Throws(IOException::class, XmlPullParserException::class)
    private fun skip(parser: XmlPullParser) {
        // Must be called while on a START_TAG; the loop ends at that element's matching end tag,
        // or at the document end.
        val d = parser.depth
        while (true) {
            val t = parser.next()
            if (t == XmlPullParser.END_DOCUMENT) break
            if (t == XmlPullParser.END_TAG && parser.depth == d) break
        }
    }

    companion object {
        /**
         * Limit on items per feed, checked before each parser step in parse.
         */
        private const val MAX_ITEMS = 200
        /**
         * The empty string covers elements with no namespace, as in plain RSS 2.0.
         */
        private val CORE = setOf(
            "", "http://www.w3.org/2005/Atom", "http://purl.org/atom/ns#",
            "http://purl.org/rss/1.0/", "http://my.netscape.com/rdf/simple/0.9/",
        )
        private val ROOTS = setOf("rss", "rdf", "feed")
        /**
         * Tags written by inner without a closing tag.
         */
        private val VOID_TAGS = setOf("br", "hr", "img", "input", "link", "meta")

        /**
         * Ampersands are replaced first; otherwise the "&lt;" produced for "<" would become
         * "&amp;lt;".
         */
        internal fun escape(s: String): String =
            s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

        // RFC 822 variants (the day name is optional) first, then ISO 8601 variants
        private val DATE_FORMATS = listOf(
            "[EEE, ]d MMM yyyy HH:mm:ss Z", "[EEE, ]d MMM yyyy HH:mm:ss z", "[EEE, ]d MMM yyyy HH:mm Z", "[EEE, ]d MMM yyyy HH:mm z",
            "[EEE, ]d MMM yy HH:mm:ss Z", "[EEE, ]d MMM yy HH:mm:ss z",
            "yyyy-MM-dd'T'HH:mm:ss[.SSSSSSSSS][.SSSSSS][.SSS]XXX",
            "yyyy-MM-dd'T'HH:mm:ss[.SSS]X", "yyyy-MM-dd'T'HH:mmXXX", "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd HH:mm:ss Z", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd",
        ).map { DateTimeFormatter.ofPattern(it, Locale.ENGLISH) }

        /** Epoch millis of the first matching format; times without a zone count as UTC. */
        private fun parseDate(s: String?): Long? {
            val text = s?.trim()?.takeIf { it.isNotEmpty() } ?: return null
            for (f in DATE_FORMATS) {
                try {
                    // parseBest tries a zoned date-time first, then a local date-time, then a bare
                    // date, keeping whichever the text supports.
                    val t = f.parseBest(
                        text,
                        TemporalQuery { ZonedDateTime.from(it) },
                        TemporalQuery { LocalDateTime.from(it) },
                        TemporalQuery { LocalDate.from(it) },
                    )
                    return when (t) {
                        is ZonedDateTime -> t.toInstant().toEpochMilli()
                        is LocalDateTime -> t.toInstant(ZoneOffset.UTC).toEpochMilli()
                        else -> (t as LocalDate).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()
                    }
                } catch (e: DateTimeParseException) {
                }
            }
            // No format matched, so parseItem falls back to the updated date, or to null.
            return null
        }
    }
}
