/*
 * Recomposes one SidebarRow from its captured arguments, forcing the low changed bit and passing
 * the stored extra mask back as an Int.
 */
package it.zalnodor.claudioread.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaImpl

class SidebarRowContentLambda(

    val content: ComposableLambdaImpl,

    val title: String,

    val count: Int,

    val selected: Boolean,

    val bold: Boolean,

    val onClick: () -> Unit,

    val onSecondary: ((Composer, Int) -> Unit)?,

    val onLongClick: (() -> Unit)?,

    val flags: Int,

    extra: Int,

) : (GapComposer, Int) -> Unit {

    /**
     * Stored as a Short, so only values within Short's range come back unchanged; for example, 192
     * passes through as 192.
     */
    val extra: Short = extra.toShort()



    override operator fun invoke(composer: GapComposer, changed: Int) {

        // `flags or 1` sets the low bit, so the restarted row runs its body instead of skipping.
        SidebarRow(

            content, title, count, selected, bold, onClick,

            onSecondary, onLongClick, composer, Updater.updateChangedFlags(flags or 1),

            extra.toInt()

        )

    }

}
