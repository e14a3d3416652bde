package it.zalnodor.claudioread.data

/** A subscribed feed and the folder it is filed in. */
data class Feed(val id: String, val title: String, val url: String?, val htmlUrl: String?, val iconUrl: String?, val folder: String?)
