/*
 * Function object handed to composition that ignores its Int argument and calls Reader with the
 * article, settings, four callbacks and modifier fixed at construction, plus the composer it
 * receives.
 */
package it.zalnodor.claudioread.ui

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier

import it.zalnodor.claudioread.data.Article
import it.zalnodor.claudioread.data.Settings

/**
 * Restart block: re-runs [Reader] with the captured arguments on recomposition.
 */
internal class ReaderContent(
    private val article: Article,
    private val settings: Settings,
    private val onRefresh: () -> Unit,
    private val onMarkRead: (Article) -> Unit,
    private val onStar: (Article) -> Unit,
    private val onShare: (Article) -> Unit,
    private val modifier: Modifier,
    private val changed: Int,
) : (GapComposer, Int) -> Unit {
    override fun invoke(composer: GapComposer, intValue: Int) {
        // Bit 0 is set on the captured flags before they pass through updateChangedFlags, so every
        // call gives Reader changed flags with that bit on.
        Reader(
            article,
            settings,
            onRefresh,
            onMarkRead,
            onStar,
            onShare,
            modifier,
            composer,
            Updater.updateChangedFlags(changed or 1)
        )
    }
}
