/*
 * Fills the sidebar's lazy list in a fixed order: the "all" entry, then each folder that has
 * visible feeds, followed by its feeds unless the map marks the folder, and finally the feeds
 * outside any folder. Each folder header is a single keyed item. Feed rows are appended straight
 * to the interval list, and their item content indexes into the same filtered list whose size
 * defines the interval.
 */
package it.zalnodor.claudioread.ui

import androidx.compose.foundation.lazy.LazyListIntervalContent
import androidx.compose.runtime.`Latch$await$2$2`
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.runtime.snapshots.SnapshotStateMap
import coil3.ImageLoader
import it.zalnodor.claudioread.data.FeedNode
import it.zalnodor.claudioread.data.Filter
import it.zalnodor.claudioread.data.Selection
import it.zalnodor.claudioread.data.SidebarData
import okio.internal.`ZipFilesKt$$ExternalSyntheticLambda3`

class SidebarLazyListContentLambda(

    val data: SidebarData,

    val folderExpanded: SnapshotStateMap<String, Boolean>,

    val filter: Filter,

    val selection: Selection,

    val onSelect: (Selection) -> Unit,

    val palette: Palette,

    val showHidden: Boolean,

    val onUnsubscribe: (FeedNode) -> Unit,

    ) : (LazyListIntervalContent) -> Unit {



    override operator fun invoke(content: LazyListIntervalContent) {

        // The "all" row always comes first, with key and content type both "all".
        val lambda = SidebarAllFilterItem(filter, data, selection, onSelect, palette)

        val allContent = ComposableLambdaImpl(1106094303, true, lambda)

        // Feed intervals are added directly to this list, after the items added through
        // content.item.
        val intervals = content.intervals

        content.item("all", "all", allContent)

        for (folder in data.folders) {

            // showHidden decides which feeds count as visible.
            val visibleFeeds = `Sidebar$visible`(folder.feeds, showHidden)

            // A folder with no visible feeds is left out entirely, header included.
            if (!visibleFeeds.isEmpty()) {

                // A missing entry counts as false. For example, if the map has no "News" entry,
                // value is false and the folder's feeds are listed.
                val value = folderExpanded[folder.name] == true

                // Two folders with the same name would produce the same key, which LazyColumn does
                // not accept.
                val key = "folder:" + folder.name

                val folderItem = SidebarFolderItem(folder, selection, onSelect, value, palette, folderExpanded)

                content.item(key, "folder", ComposableLambdaImpl(810789757, true, folderItem))

                // Feeds of a folder are only listed when its map entry is not set.
                if (!value) {

                    val keyFactory = `ZipFilesKt$$ExternalSyntheticLambda3`(4.toByte())

                    val typeFactory = `ZipFilesKt$$ExternalSyntheticLambda3`(5.toByte())

                    val size = visibleFeeds.size

                    val itemKey = `Latch$await$2$2`(keyFactory, visibleFeeds, 8.toByte())

                    val itemType = `Latch$await$2$2`(typeFactory, visibleFeeds, 9.toByte())

                    val expression5 = SidebarFeedItems(visibleFeeds, selection, onSelect, onUnsubscribe, 0.toByte())

                    val itemContent = ComposableLambdaImpl(802480018, true, expression5)

                    // One item per visible feed is added; SidebarFeedItems indexes into
                    // visibleFeeds, so size must be that list's size.
                    intervals.addInterval(size, ImageLoader.Builder(itemKey, itemType, itemContent))

                }

            }

        }

        // Feeds outside any folder are added last, with no header row.
        val visibleFeeds = `Sidebar$visible`(data.looseFeeds, showHidden)

        val keyFactory = `ZipFilesKt$$ExternalSyntheticLambda3`(6.toByte())

        val typeFactory = `ZipFilesKt$$ExternalSyntheticLambda3`(7.toByte())

        val size = visibleFeeds.size

        val itemKey = `Latch$await$2$2`(keyFactory, visibleFeeds, 10.toByte())

        val itemType = `Latch$await$2$2`(typeFactory, visibleFeeds, 11.toByte())

        val expression9 = SidebarFeedItems(visibleFeeds, selection, onSelect, onUnsubscribe, 1.toByte())

        val expression10 = ComposableLambdaImpl(802480018, true, expression9)

        // An empty list gives size 0.
        intervals.addInterval(size, ImageLoader.Builder(itemKey, itemType, expression10))

    }

}
