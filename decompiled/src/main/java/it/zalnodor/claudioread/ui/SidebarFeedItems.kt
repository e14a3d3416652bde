/*
 * Composes one feed row for a lazy list interval: each call reads the feed at the given index from
 * items and draws it with FeedRow. The two kinds differ only in the group key and the boolean
 * passed to FeedRow. Bits of changed are filled in from the composer before deciding whether the
 * row can be skipped.
 */
package it.zalnodor.claudioread.ui

import androidx.compose.foundation.lazy.LazyItemScopeImpl
import androidx.compose.runtime.GapComposer
import it.zalnodor.claudioread.data.FeedNode
import it.zalnodor.claudioread.data.Selection

// Kind 0 lists the feeds of a folder, kind 1 the feeds outside any folder.
class SidebarFeedItems(

    val items: List<FeedNode>,

    val selection: Selection,

    val onSelect: (Selection) -> Unit,

    val onUnsubscribe: (FeedNode) -> Unit,

    val classId: Byte,

) : (LazyItemScopeImpl, Int, GapComposer, Int) -> Unit {

    override operator fun invoke(scope: LazyItemScopeImpl, index: Int, composer: GapComposer, changed: Int) {

        when (classId.toInt()) {

            0 -> {

                // When bits 0x06 are clear, nothing is known about the scope yet, so the composer
                // is asked and 4 (changed) or 2 (same) is recorded.
                var i2: Int = if ((changed and 6) == 0) {
                    changed or (if (composer.changed(scope)) 4 else 2)
                } else {
                    changed
                }

                // The same is done for the index in bits 0x30: 32 means changed and 16 means same.
                if ((changed and 0x30) == 0) {

                    i2 = i2 or (if (composer.changed(index)) 32 else 16)

                }

                // Skips only when the masked bits equal 0x92, meaning scope same, index same, bit
                // 0x80 set and bit 0 clear. For example, if the index changed, 0x20 replaces 0x10,
                // the mask gives 0x82 and the row runs.
                if (composer.shouldExecute(i2 and 1, (i2 and 0x93) != 146)) {

                    // The interval size must equal items.size, or this lookup throws.
                    val node = items[index]

                    composer.startReplaceGroup(-469585089)

                    // Highlights the row only when the selection is a Feed with this node's feed
                    // id.
                    val selected = selection == Selection.Feed(node.feed.id)

                    // Passes true for feeds inside a folder; kind 1 below passes false.
                    FeedRow(node, true, selected, onSelect, onUnsubscribe, composer, 48)

                    // Closes the replace group opened above; the start and end must stay paired.
                    composer.end(false)

                } else {

                    composer.skipToGroupEnd()

                }

            }

            else -> {

                var i2: Int = if ((changed and 6) == 0) {
                    changed or (if (composer.changed(scope)) 4 else 2)
                } else {
                    changed
                }

                if ((changed and 0x30) == 0) {

                    i2 = i2 or (if (composer.changed(index)) 32 else 16)

                }

                if (composer.shouldExecute(i2 and 1, (i2 and 0x93) != 146)) {

                    val node = items[index]

                    composer.startReplaceGroup(1405651178)

                    val selected = selection == Selection.Feed(node.feed.id)

                    // Same as kind 0 except for its own group key and false as the second
                    // argument.
                    FeedRow(node, false, selected, onSelect, onUnsubscribe, composer, 48)

                    composer.end(false)

                } else {

                    composer.skipToGroupEnd()

                }

            }

        }

    }

}
