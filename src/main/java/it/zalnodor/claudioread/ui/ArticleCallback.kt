/*
 * Zero-argument callback that applies the stored function to the stored article each time it is
 * invoked.
 */
package it.zalnodor.claudioread.ui

import it.zalnodor.claudioread.data.Article

internal class ArticleCallback(
    private val function: (Article) -> Unit,
    private val article: Article,
) : Function0<Unit> {
    override fun invoke() {
        function(article)
    }
}
