/*
 * Draws one of three small composable pieces chosen by kind: a mark-all-read icon for 0, one
 * lazy-list item for 1, and pluralised mark-all text for any other kind. The meaning of index and
 * content follows kind, and each branch casts content to Palette, LazyListItemProviderImpl or
 * String to match. A branch skips to its group end when shouldExecute declines.
 */
package it.zalnodor.claudioread.ui

import androidx.compose.foundation.lazy.LazyListItemProviderImpl
import androidx.compose.material3.IconKt
import androidx.compose.material3.TextKt
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.internal.ComposableLambdaImpl
import coil3.util.UtilsKt
import it.zalnodor.claudioread.R
import kotlin.ExceptionsKt

class ArticleListSlot(
    val kind: Byte,
    val index: Int,
    val content: Any?,
) : (GapComposer, Int) -> Unit {

    /**
     * Builds a kind-1 slot, which draws the lazy-list item at the given global index.
     */
    constructor(impl: LazyListItemProviderImpl, index: Int) : this(1, index, impl)

    override fun invoke(composer: GapComposer, changed: Int) {
        when (kind) {
            0 -> {
                val palette = content as Palette
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // The icon is tinted palette.secondary when index is positive and
                    // palette.tertiary when it is zero or below.
                    IconKt.Icon_ww6aTOc_2(
                        UtilsKt.getDoneAll(),
                        ExceptionsKt.stringResource(R.string.mark_all_read, composer),
                        null,
                        if (index > 0) palette.secondary else palette.tertiary,
                        composer,
                        0,
                        4,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            1 -> {
                val impl = content as LazyListItemProviderImpl
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // The interval's stored lambda draws the item with an index local to that
                    // interval, so an interval starting at 10 receives 3 for global index 13.
                    val intervalInfo = impl.intervalContent.intervals.get(index)
                    // Position of the item inside its interval
                    val localIndex = index - intervalInfo.startIndex
                    (intervalInfo.value.extras as ComposableLambdaImpl).invoke(
                        impl.itemScope,
                        localIndex,
                        composer,
                        0,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            else -> {
                val title = content as String
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // index picks the plural form and, together with title, fills the format
                    // arguments of R.plurals.mark_all_text.
                    TextKt.Text_Nvy7gAk(
                        ExceptionsKt.pluralStringResource(
                            R.plurals.mark_all_text,
                            index,
                            arrayOf<Any>(index, title),
                            composer,
                        ),
                        null, 0L, 0L, null, null, 0L, 0L, 0, false, 0, 0, null,
                        composer, 0, 0, 262142,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
        }
    }
}
