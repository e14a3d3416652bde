/*
 * Recomposes the whole sidebar by handing every captured value back to Sidebar. The first changed
 * mask has only the low bit set, and the second carries changedBits through
 * Updater.updateChangedFlags.
 */
package it.zalnodor.claudioread.ui

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import it.zalnodor.claudioread.data.FeedNode
import it.zalnodor.claudioread.data.Filter
import it.zalnodor.claudioread.data.Selection
import it.zalnodor.claudioread.data.SidebarData
import it.zalnodor.claudioread.sync.SyncState

class SidebarContentLambda(

    val data: SidebarData,

    val selection: Selection,

    val filter: Filter,

    val state: SyncState,

    val title: String,

    val onSelect: (Selection) -> Unit,

    val onFilter: (Filter) -> Unit,

    val onSync: () -> Unit,

    val onAbout: () -> Unit,

    val onSettings: () -> Unit,

    val onUnsubscribe: (FeedNode) -> Unit,

    val modifier: Modifier,

    flags: Int,

    val changedBits: Int,

) : (GapComposer, Int) -> Unit {



    override operator fun invoke(composer: GapComposer, changed: Int) {

        // The first mask is 1, the low bit that the skip checks in this package test first.
        // Because of that, this call runs Sidebar's body rather than reusing an earlier result.
        Sidebar(

            data, selection, filter,

            state, title, onSelect,

            onFilter, onSync, onAbout, onSettings,

            onUnsubscribe, modifier,

            composer, Updater.updateChangedFlags(1), Updater.updateChangedFlags(changedBits)

        )

    }

}
