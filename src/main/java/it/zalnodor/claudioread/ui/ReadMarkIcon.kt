/*
 * Draws the read-state marker for an article: a filled circle tinted secondary when read, or a
 * two-tone circle tinted accent when unread, padded by 3 dp.
 */
package it.zalnodor.claudioread.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Circle
import androidx.compose.material.icons.twotone.Circle
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.Modifier

import it.zalnodor.claudioread.R
import it.zalnodor.claudioread.data.Article

@Composable
internal fun ReadMarkIcon(
    article: Article,
    palette: Palette,
) {
    val isRead = article.isRead
    val imageVector = if (isRead) Icons.Filled.Circle else Icons.TwoTone.Circle
    // The description names the switch to the other state: mark_unread for a read article,
    // mark_read for an unread one.
    val contentDescription = stringResource(if (isRead) R.string.mark_unread else R.string.mark_read)
    val tint = if (isRead) palette.secondary else palette.accent
    val modifier = Modifier.padding(3.dp)
    Icon(imageVector, contentDescription, modifier, tint)
}
