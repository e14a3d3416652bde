package it.zalnodor.claudioread.ui

import it.zalnodor.claudioread.data.ArticleRow

/** Binds one row to the handler, giving a no-argument callback. */
class ArticleRowAction(
    val action: (ArticleRow) -> Unit,
    val row: ArticleRow,
) : () -> Unit {

    override fun invoke() {
        action(row)
    }
}
