/*
 * Builds one lazy list item whose content depends on the constructor used, storing every value in
 * shared untyped fields. invoke casts those fields back for its kind. It keeps its click or swipe
 * actions in remembered slots so they survive recomposition until their inputs change. Both kinds
 * skip their body under the same changed-bit check.
 */
package it.zalnodor.claudioread.ui

import androidx.compose.foundation.lazy.LazyItemScopeImpl
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.sqlite.SQLite
import it.zalnodor.claudioread.data.ArticleRow
import it.zalnodor.claudioread.data.FolderNode
import it.zalnodor.claudioread.data.Selection
import kotlin.ExceptionsKt
import kotlin.ResultKt
import kotlin.text.CharsKt
import kotlin.text.`Regex$$ExternalSyntheticLambda0`

// Kind 0 renders a sidebar folder row; kind 1 renders a swipeable article row.
class SidebarFolderItem private constructor(

    val classId: Byte,

    val item: Any?,

    val selectionOrHandler: Any?,

    val callback: Function1<*, *>,

    val flag: Boolean,

    val paletteOrValue: Any?,

    val stateOrHandler: Any?,

) : (LazyItemScopeImpl, GapComposer, Int) -> Unit {

    /**
     * Folder row fields: item is the node, selectionOrHandler the selection, callback onSelect,
     * flag expanded, paletteOrValue the palette and stateOrHandler the expansion map.
     */
    constructor(
        node: FolderNode,
        selection: Selection,
        onSelect: (Selection) -> Unit,
        expanded: Boolean,
        palette: Palette,
        map: SnapshotStateMap<String, Boolean>,
    ) : this(0.toByte(), node, selection, onSelect, expanded, palette, map)

    /**
     * Article row fields, reordered: callback is onToggleRead, selectionOrHandler is onToggleStar,
     * paletteOrValue is the timestamp and stateOrHandler is onClick.
     */
    constructor(
        onToggleRead: Function1<*, *>,
        row: ArticleRow,
        onToggleStar: Function1<*, *>,
        timestamp: Long?,
        flag: Boolean,
        onClick: Function1<*, *>,
    ) : this(1.toByte(), row, onToggleStar, onToggleRead, flag, timestamp, onClick)



    override operator fun invoke(scope: LazyItemScopeImpl, composer: GapComposer, changed: Int) {

        when (classId.toInt()) {

            0 -> {

                // These casts hold only because kind 0 is built by the folder constructor; a
                // mismatched classId would throw ClassCastException.
                val node = item as FolderNode

                val selection = selectionOrHandler as Selection

                val palette = paletteOrValue as Palette

                val map = stateOrHandler as SnapshotStateMap<String, Boolean>

                if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {

                    val expression = node.name

                    val expression2 = node.count

                    // The folder is highlighted when the selection is a Folder with this folder's
                    // name.
                    val expression4 = selection == Selection.Folder(expression)

                    // The leading slot receives the expanded flag, palette, node and map.
                    val lambda = rememberComposableLambda(
                        -1185430606,
                        RowSlotContent(flag, palette, node, map),
                        composer
                    )

                    // Non-short-circuit `or` makes both changed checks run on every pass, keeping
                    // the composer's slot positions in step.
                    val callbackChanged = composer.changed(callback) or composer.changedInstance(node)

                    var rememberedValue = composer.rememberedValue()

                    if (callbackChanged || rememberedValue === Composer.Empty) {

                        // Rebuilt only when onSelect or the node instance changes.
                        rememberedValue = `Regex$$ExternalSyntheticLambda0`(callback, node, 8.toByte())

                        composer.updateRememberedValue(rememberedValue)

                    }

                    // The row is bold, has a secondary slot from PaletteIconContent and no
                    // long-click handler.
                    SidebarRow(
                        lambda,
                        expression,
                        expression2,
                        expression4,
                        true,
                        rememberedValue as () -> Unit,
                        rememberComposableLambda(-61102868, PaletteIconContent(palette, 9.toByte()), composer),
                        null,
                        composer,
                        1597446,
                        128)

                } else {

                    composer.skipToGroupEnd()

                }

            }

            else -> {

                // Kind 1 fields are unpacked according to the reordered article constructor.
                val row = item as ArticleRow

                val onToggleStar = selectionOrHandler as Function1<*, *>

                val timestamp = paletteOrValue as Long?

                val onClick = stateOrHandler as Function1<*, *>

                if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {

                    // The read-swipe action depends on onToggleRead and the row.
                    val readChanged = composer.changed(callback) or composer.changedInstance(row)

                    // The two rememberedValue reads take consecutive slots, so their order must
                    // not change.
                    var onReadSwipe = composer.rememberedValue()

                    if (readChanged || onReadSwipe === Composer.Empty) {

                        onReadSwipe = ArticleRowAction(callback, row, 1.toByte())

                        composer.updateRememberedValue(onReadSwipe)

                    }

                    // The star-swipe action depends on onToggleStar and the row.
                    val starChanged = composer.changed(onToggleStar) or composer.changedInstance(row)

                    var onStarSwipe = composer.rememberedValue()

                    if (starChanged || onStarSwipe === Composer.Empty) {

                        onStarSwipe = ArticleRowAction(onToggleStar, row, 2.toByte())

                        composer.updateRememberedValue(onStarSwipe)

                    }

                    // The two icons are chosen from row.isRead and row.isStarred, so they change
                    // as the row's state changes.
                    SwipeRow(
                        onReadSwipe as () -> Unit,
                        onStarSwipe as () -> Unit,
                        if (row.isRead) SQLite.getCircle() else ExceptionsKt.getCircle(),
                        if (row.isStarred) ResultKt.getStarOutline() else CharsKt.getStar(),
                        rememberComposableLambda(-401975534, RowSlotContent(row, timestamp, flag, onClick), composer),
                        composer,
                        24576)

                } else {

                    composer.skipToGroupEnd()

                }

            }

        }

    }

}
