package it.zalnodor.claudioread.ui

import it.zalnodor.claudioread.data.ArticleRow

class ArticleRowAction(
    val action: (ArticleRow) -> Unit,
    val row: ArticleRow,
    val kind: Byte,
) : () -> Unit {

    /**
     * Every kind calls action with the same row.
     */
    override fun invoke() {
        when (kind.toInt()) {
            0 -> action(row)
            1 -> action(row)
            else -> action(row)
        }
    }
}
