package it.zalnodor.claudioread.net

import it.zalnodor.claudioread.data.Feed
import org.xmlpull.v1.XmlPullParser

/** OPML 2.0 subscription lists: a parser to read one, and the export of the subscribed feeds. */
object Opml {
    fun create(): XmlPullParser = newXmlParser()

    /** Feeds with a folder are nested in an outline of that name; the others sit at the top. */
    fun write(feeds: List<Feed>): String = buildString {
        append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<opml version=\"2.0\">\n")
        append("  <head><title>ClaudioRead</title></head>\n  <body>\n")
        for ((folder, group) in feeds.groupBy { it.folder }) {
            val indent = if (folder == null) "    " else "      "
            if (folder != null) append("    <outline text=\"").append(FeedParser.escape(folder)).append("\" title=\"").append(FeedParser.escape(folder)).append("\">\n")
            for (f in group) {
                append(indent).append("<outline type=\"rss\" text=\"").append(FeedParser.escape(f.title)).append("\" title=\"").append(FeedParser.escape(f.title))
                    .append("\" xmlUrl=\"").append(FeedParser.escape(f.url ?: f.id)).append('"')
                f.htmlUrl?.let { append(" htmlUrl=\"").append(FeedParser.escape(it)).append('"') }
                append("/>\n")
            }
            if (folder != null) append("    </outline>\n")
        }
        append("  </body>\n</opml>\n")
    }
}
