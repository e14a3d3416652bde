/*
 * Holds every argument of one ArticleList call so the runtime can run that call again later as a
 * (GapComposer, Int) function. On each invoke, the captured values go unchanged to
 * CommonKt.ArticleList, together with the supplied composer and two changed-flag words.
 */
package it.zalnodor.claudioread.ui

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import it.zalnodor.claudioread.data.Filter

class ArticleListComposable(
    val title: String,
    val articles: List<*>,
    val filter: Filter,
    val pivot: Long?,
    val isCompact: Boolean,
    val showHeaders: Boolean,
    val isSelectable: Boolean,
    val onOpen: (Any?) -> Unit,
    val onMarkRead: (Any?) -> Unit,
    val onMarkUnread: (Any?) -> Unit,
    val onRefresh: () -> Unit,
    val onSelectAll: () -> Unit,
    val onClearSelection: () -> Unit,
    val onDismiss: () -> Unit,
    val isLoading: Boolean,
    val modifier: Modifier,
    changedFlags: Int,
    val changedFlags1: Int,
) : (GapComposer, Int) -> Unit {

    override fun invoke(composer: GapComposer, changed: Int) {
        // Both flag words pass through Updater.updateChangedFlags. The first is built from the
        // constant 1 and the second from changedFlags1.
        CommonKt.ArticleList(
            title,
            articles,
            filter,
            pivot,
            isCompact,
            showHeaders,
            isSelectable,
            onOpen,
            onMarkRead,
            onMarkUnread,
            onRefresh,
            onSelectAll,
            onClearSelection,
            onDismiss,
            isLoading,
            modifier,
            composer,
            Updater.updateChangedFlags(1),
            Updater.updateChangedFlags(changedFlags1),
        )
    }
}
