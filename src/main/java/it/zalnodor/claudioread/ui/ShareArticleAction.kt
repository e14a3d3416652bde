/*
 * Opens the system chooser to share an article as plain text, with the title as subject.
 */
package it.zalnodor.claudioread.ui

import android.content.Context
import android.content.Intent

import it.zalnodor.claudioread.data.Article

internal class ShareArticleAction(
    private val context: Context,
    private val article: Article,
) : () -> Unit {
    override fun invoke() {
        val intent = Intent(Intent.ACTION_SEND)
        intent.setType("text/plain")
        intent.putExtra(Intent.EXTRA_SUBJECT, article.title)
        // The body text is the url, or the title when the url is null.
        intent.putExtra(Intent.EXTRA_TEXT, article.url ?: article.title)
        // FLAG_ACTIVITY_NEW_TASK is needed because context may not be an Activity.
        context.startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
