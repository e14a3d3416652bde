package it.zalnodor.claudioread.ui

import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Circle
import androidx.compose.material.icons.twotone.Circle
import androidx.compose.material3.IconKt
import androidx.compose.runtime.GapComposer
import androidx.compose.ui.Modifier

import it.zalnodor.claudioread.R
import it.zalnodor.claudioread.data.Article

import kotlin.ExceptionsKt

internal class ReadMarkIcon(
    private val article: Article,
    private val palette: Palette,
) : (GapComposer, Int) -> Unit {
    override fun invoke(composer: GapComposer, intValue: Int) {
        // Runs the body only when the composer asks for it; otherwise the group is skipped below.
        if (composer.shouldExecute(1 and intValue, 3 and intValue != 2)) {
            val isRead = article.isRead
            val imageVector = if (isRead) Icons.Filled.Circle else Icons.TwoTone.Circle
            // The description names the action a tap performs, so a read article offers "mark
            // unread".
            val contentDescription = ExceptionsKt.stringResource(if (isRead) R.string.mark_unread else R.string.mark_read, composer)
            // Read articles fade to the secondary colour, and unread ones stand out in accent.
            val tint = if (isRead) palette.secondary else palette.accent
            // Adds 3 dp of padding, which the star icon does not get.
            val modifier = OffsetKt.padding_3ABfNKs(Modifier, 3f)
            IconKt.Icon_ww6aTOc_2(imageVector, contentDescription, modifier, tint, composer, 384, 0)
        } else {
            composer.skipToGroupEnd()
        }
    }
}
