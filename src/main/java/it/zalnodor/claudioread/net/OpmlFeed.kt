/*
 * Plain value holding a feed URL plus an optional title, site URL and folder name.
 */
package it.zalnodor.claudioread.net

data class OpmlFeed(val url: String, val title: String?, val siteUrl: String?, val folder: String?)
