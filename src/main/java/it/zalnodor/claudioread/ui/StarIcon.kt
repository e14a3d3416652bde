/*
 * Draws the star marker for an article: filled and accent-tinted when starred, outlined and
 * secondary-tinted when not, with no modifier.
 */
package it.zalnodor.claudioread.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.StarOutline
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import it.zalnodor.claudioread.R
import it.zalnodor.claudioread.data.Article

@Composable
internal fun StarIcon(
    article: Article,
    palette: Palette,
) {
    val isStarred = article.isStarred
    val imageVector = if (isStarred) Icons.Filled.Star else Icons.Outlined.StarOutline
    val contentDescription = stringResource(if (isStarred) R.string.remove_star else R.string.add_star)
    // Tints run the opposite way to ReadMarkIcon, where accent marks the unread state; the
    // description is remove_star or add_star to match.
    val tint = if (isStarred) palette.accent else palette.secondary
    Icon(imageVector, contentDescription, tint = tint)
}
