/*
 * Fills a box with a full-size lazy column: an empty-state column built only from filter and
 * showAll when items is empty, or else a column of the items. Each branch sits in its own replace
 * group, keeps its content lambda in the composer's remembered slot and rebuilds that lambda only
 * when one of its keys changes. Only the item column receives listState.
 */
package it.zalnodor.claudioread.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.text.`CoreTextFieldKt$$ExternalSyntheticLambda14`
import androidx.compose.material3.`SliderKt$$ExternalSyntheticLambda0`
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.sqlite.SQLite
import it.zalnodor.claudioread.data.Filter

class ArticleListContent(
    val items: List<*>,
    val showAll: Boolean,
    val filter: Filter,
    val listState: LazyListState,
    val onSelect: (Any?) -> Unit,
    val onOpen: (Any?) -> Unit,
    val pivot: Long?,
    val compact: Boolean,
    val onLongPress: (Any?) -> Unit,
) : (BoxScope, GapComposer, Int) -> Unit {

    override fun invoke(scope: BoxScope, composer: GapComposer, changed: Int) {
        // When shouldExecute declines, skipToGroupEnd keeps the previous output instead of drawing
        // again.
        if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
            if (items.isEmpty()) {
                composer.startReplaceGroup(1961441151)
                // Only showAll and the filter's ordinal key the cached empty-state lambda, and no
                // callback is read in this branch.
                val invalid = composer.changed(showAll) or composer.changed(filter.ordinal)
                var content = composer.rememberedValue()
                // Composer.Empty means nothing has been remembered yet, so the first pass always
                // builds the lambda.
                if (invalid || content === Composer.Empty) {
                    content = `SliderKt$$ExternalSyntheticLambda0`(2.toByte(), filter, showAll)
                    composer.updateRememberedValue(content)
                }
                SQLite.LazyColumn(
                    6, 510, null, null, null, null, null, composer, null,
                    SizeKt.FillWholeMaxSize, content as Function1<*, *>, false,
                )
                composer.end(false)
            } else {
                composer.startReplaceGroup(1962420813)
                // A new list instance, or any change to a callback, pivot or compact, rebuilds the
                // item lambda. listState is not one of the keys.
                val invalid = composer.changedInstance(items) or
                    composer.changed(onSelect) or
                    composer.changed(onOpen) or
                    composer.changed(pivot) or
                    composer.changed(compact) or
                    composer.changed(onLongPress)
                var content = composer.rememberedValue()
                if (invalid || content === Composer.Empty) {
                    content = `CoreTextFieldKt$$ExternalSyntheticLambda14`(items, onSelect, onOpen, pivot, compact, onLongPress)
                    composer.updateRememberedValue(content)
                }
                SQLite.LazyColumn(
                    6, 508, null, null, null, null, listState, composer, null,
                    SizeKt.FillWholeMaxSize, content as Function1<*, *>, false,
                )
                composer.end(false)
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
