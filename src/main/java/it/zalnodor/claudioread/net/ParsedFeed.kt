/*
 * Plain value pairing a feed title and optional site URL with a mutable list of parsed items.
 */
package it.zalnodor.claudioread.net

data class ParsedFeed(val title: String, val siteUrl: String?, val items: ArrayList<ParsedItem>)
