package it.zalnodor.claudioread.ui

import android.content.Context
import android.content.Intent

import it.zalnodor.claudioread.data.Article

internal class ShareArticleAction(
    private val context: Context,
    private val article: Article,
) : () -> Unit {
    override fun invoke() {
        val articleTitle = article.title
        val articleUrl = article.url
        val intent = Intent("android.intent.action.SEND")
        intent.setType("text/plain")
        intent.putExtra("android.intent.extra.SUBJECT", articleTitle)
        // When there is no URL, the title is shared as the text.
        val extraText = articleUrl ?: articleTitle
        intent.putExtra("android.intent.extra.TEXT", extraText)
        val chooser = Intent.createChooser(intent, null)
        // 268435456 is FLAG_ACTIVITY_NEW_TASK. It is needed because context may not be an
        // Activity.
        val chooserFlagged = chooser.addFlags(268435456)
        context.startActivity(chooserFlagged)
    }
}
