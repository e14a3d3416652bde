/*
 * Recomposes SyncButton with its captured enabled state and click handler, passing the flags with
 * the low bit set so its body runs.
 */
package it.zalnodor.claudioread.ui

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater

class SyncButtonContentLambda(

    val enabled: Boolean,

    val onClick: () -> Unit,

    val flags: Int,

) : (GapComposer, Int) -> Unit {



    override operator fun invoke(composer: GapComposer, changed: Int) {

        SyncButton(

            enabled, onClick, composer,

            Updater.updateChangedFlags(flags or 1)

        )

    }

}
