/*
 * Recomposes one feed row by calling FeedRow with the captured node, flags and callbacks; it
 * passes a fixed changed mask run through Updater.updateChangedFlags rather than the incoming
 * changed value.
 */
package it.zalnodor.claudioread.ui

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import it.zalnodor.claudioread.data.FeedNode
import it.zalnodor.claudioread.data.Selection

class FeedRowContentLambda(

    val node: FeedNode,

    val selected: Boolean,

    val unread: Boolean,

    val onSelect: (Selection) -> Unit,

    val onUnsubscribe: (FeedNode) -> Unit,

    flags: Int,

) : (GapComposer, Int) -> Unit {



    override operator fun invoke(composer: GapComposer, changed: Int) {

        FeedRow(

            node, selected, unread, onSelect, onUnsubscribe,

            composer, Updater.updateChangedFlags(49)

        )

    }

}
