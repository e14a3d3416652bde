/*
 * Captures one ArticleRowView call's arguments so the runtime can run it again with a fresh
 * composer, passing a changed word built from the constant 1.
 */
package it.zalnodor.claudioread.ui

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import it.zalnodor.claudioread.data.ArticleRow

class ArticleRowComposable(
    val row: ArticleRow,
    val isUnread: Boolean,
    val isSelected: Boolean,
    val onClick: () -> Unit,
    changedFlags: Int,
) : (GapComposer, Int) -> Unit {

    override fun invoke(composer: GapComposer, changed: Int) {
        CommonKt.ArticleRowView(row, isUnread, isSelected, onClick, composer, Updater.updateChangedFlags(1))
    }
}
