package it.zalnodor.claudioread.data

import java.net.URI

/**
 * Plain-text and image extraction from feed HTML with regexes, tolerant of the tag soup feeds
 * contain. Entities are decoded; the text is normalised and cut to a maximum length.
 */
object Html {
    /**
     * \1 requires the closing tag to match the opening one, and the lazy .*? stops at the first
     * such closer. Blocks become a space so the words around them don't join.
     */
    val dropBlocks = Regex("(?is)<(script|style|noscript|iframe|svg|figcaption)[^>]*>.*?</\\1>")
    /**
     * Block closers become spaces so adjacent paragraphs stay apart. All other tags are then
     * removed without a space.
     */
    val blockBreaks = Regex("(?i)<(br|/p|/div|/li|/h[1-6]|/blockquote)[^>]*>")
    val tags = Regex("(?s)<[^>]+>")
    val spaces = Regex("\\s+")

    val numericEntity = Regex("&#(x?)([0-9a-fA-F]+);")
    val named: Map<String, String> = buildMap {
        put("amp", "&"); put("lt", "<"); put("gt", ">"); put("quot", "\"")
        put("apos", "'"); put("nbsp", " "); put("hellip", "\u2026"); put("mdash", "\u2014")
        put("ndash", "\u2013"); put("laquo", "\u00ab"); put("raquo", "\u00bb")
        put("lsquo", "\u2018"); put("rsquo", "\u2019"); put("ldquo", "\u201c"); put("rdquo", "\u201d")
        put("egrave", "\u00e8"); put("eacute", "\u00e9"); put("agrave", "\u00e0")
        put("ograve", "\u00f2"); put("ugrave", "\u00f9"); put("igrave", "\u00ec")
        put("Egrave", "\u00c8"); put("euro", "\u20ac"); put("copy", "\u00a9")
        put("middot", "\u00b7"); put("bull", "\u2022")
    }
    val namedEntity = Regex("&([a-zA-Z]+);")

    fun decodeEntities(s: String): String {
        if ('&' !in s) return s
        // Numeric entities are decoded before named ones, so "&amp;#38;" becomes "&#38;", not "&".
        val numericDecoded = numericEntity.replace(s) { m ->
            val code = if (m.groupValues[1] == "x") m.groupValues[2].toIntOrNull(16) else m.groupValues[2].toIntOrNull()
            // Code points past the basic plane become a surrogate pair. A decimal entity with hex
            // letters, or a number that is no code point, is kept exactly as written.
            if (code == null || !Character.isValidCodePoint(code)) m.value else String(Character.toChars(code))
        }
        // Unknown names are kept exactly as written.
        return namedEntity.replace(numericDecoded) { m -> named[m.groupValues[1]] ?: m.value }
    }

    /**
     * The visible text of [html] with hidden blocks dropped, entities decoded and whitespace
     * collapsed, cut to [maxLen] characters with an ellipsis when longer.
     */
    fun toText(maxLen: Int, html: String): String {
        val stripped = dropBlocks.replace(html, " ")
            .replace(blockBreaks, " ")
            .replace(tags, "")
        // Whitespace is collapsed after decoding, so &nbsp; spaces merge too.
        val text = decodeEntities(stripped).replace(spaces, " ").trim()
        // With maxLen 5, "abcd efgh" gives "abcd " and then "abcd…". The result can be one
        // character longer than maxLen.
        if (text.length <= maxLen) return text
        // Drop trailing whitespace before the ellipsis.
        val head = text.take(maxLen)
        val end = head.indexOfLast { !it.isWhitespace() } + 1
        return head.substring(0, end) + "\u2026"
    }

    val img = Regex("(?is)<img\\b[^>]*>")
    val linkTag = Regex("(?is)<link\\b[^>]*>")
    val attr = Regex("""(?is)\b([a-z-]+)\s*=\s*("[^"]*"|'[^']*'|[^\s>]+)""")

    fun attributes(tag: String): LinkedHashMap<String, String> {
        val map = LinkedHashMap<String, String>()
        for (m in attr.findAll(tag)) {
            map[m.groupValues[1].lowercase()] = m.groupValues[2].trim('"', '\'')
        }
        return map
    }

    /**
     * The first image worth showing, resolved against [baseUrl]. Skips images without a source,
     * inline data: images, small images and known tracker, emoji and avatar sources.
     */
    fun firstImage(html: String, baseUrl: String?): String? {
        for (m in img.findAll(html)) {
            val a = attributes(m.value)
            // src wins over data-src.
            val src = a["src"] ?: a["data-src"] ?: continue
            if (src.startsWith("data:")) continue
            val w = a["width"]?.toIntOrNull()
            val h = a["height"]?.toIntOrNull()
            // A missing or non-numeric size such as "100%" does not exclude the image.
            if ((w != null && w < 80) || (h != null && h < 60)) continue
            val low = src.lowercase()
            if (listOf("feedburner", "pixel", "tracking", "emoji", "gravatar", "/ads/", "doubleclick")
                    .any { it in low }) continue
            // Attribute values can hold entities like &amp;, so the source is decoded before it is
            // resolved.
            return resolve(decodeEntities(src), baseUrl)
        }
        return null
    }

    /** Makes [src] absolute against [baseUrl]; keeps it as it is when that fails. */
    fun resolve(src: String, baseUrl: String?): String = when {
        src.startsWith("http://") || src.startsWith("https://") -> src
        // Protocol-relative sources are given https.
        src.startsWith("//") -> "https:$src"
        // URI throws on malformed input, and the fallback then returns [src] unchanged.
        baseUrl != null -> runCatching { URI(baseUrl).resolve(src).toString() }.getOrDefault(src)
        else -> src
    }
}
