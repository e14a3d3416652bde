/*
 * No-argument action that passes the stored context and the article's url to openInBrowser when
 * invoked.
 */
package it.zalnodor.claudioread.ui

import android.content.Context

import it.zalnodor.claudioread.data.Article

internal class OpenInBrowserAction(
    private val context: Context,
    private val article: Article,
) : () -> Unit {
    override fun invoke() {
        openInBrowser(context, article.url)
    }
}
