/*
 * Draws the sidebar's top "all" entry inside a lazy list item: a SidebarRow with an icon slot, the
 * filter title and the total count, then a 10dp gap. Its click handler is kept in the composer's
 * remembered slot and is rebuilt only when onSelect changes.
 */
package it.zalnodor.claudioread.ui

import androidx.compose.foundation.`CanvasKt$$ExternalSyntheticLambda0`
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScopeImpl
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import it.zalnodor.claudioread.data.Filter
import it.zalnodor.claudioread.data.Selection
import it.zalnodor.claudioread.data.SidebarData

class SidebarAllFilterItem(

    val filter: Filter,

    val data: SidebarData,

    val selection: Selection,

    val onSelect: (Selection) -> Unit,

    val palette: Palette,

) : (LazyItemScopeImpl, GapComposer, Int) -> Unit {



    override operator fun invoke(scope: LazyItemScopeImpl, composer: GapComposer, changed: Int) {

        // The second argument is false only when bit 0x10 is set and bit 0x01 clear. For example,
        // changed = 16 skips to the group end, while 17 or 0 runs the body.
        if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {

            // The fixed key keeps the same icon-slot lambda across recompositions while its
            // captured filter and palette are updated.
            val lambda = rememberComposableLambda(
                -267153580,
                `CanvasKt$$ExternalSyntheticLambda0`(filter, palette, 21.toByte()),
                composer
            )

            val title = filterTitle(filter, composer)

            val total = data.total

            // The row is highlighted only while the current selection is Selection.All.
            val selected = selection == Selection.All

            val callback = onSelect

            // A new click action is created only when onSelect is a different instance or the slot
            // is still empty, so SidebarRow sees a stable callback.
            val callbackChanged = composer.changed(callback)

            var rememberedValue = composer.rememberedValue()

            if (callbackChanged || rememberedValue === Composer.Empty) {

                rememberedValue = CallbackAction(callback, 5.toByte())

                composer.updateRememberedValue(rememberedValue)

            }

            // Passes bold as true and null for both the secondary slot and the long-click handler.
            SidebarRow(lambda, title, total, selected, true, rememberedValue as () -> Unit, null, null, composer, 24582, 192)

            Spacer(composer, Modifier.height(10.dp))

        } else {

            composer.skipToGroupEnd()

        }

    }

}
