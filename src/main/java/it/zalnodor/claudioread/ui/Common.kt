package it.zalnodor.claudioread.ui

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.offset
import coil3.compose.AsyncImage
import it.zalnodor.claudioread.R
import it.zalnodor.claudioread.data.Filter
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Opens [url] outside the app; does nothing without a URL or a browser. */
fun openInBrowser(context: Context, url: String?) {
    if (url == null) return
    try {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    } catch (_: ActivityNotFoundException) {
    }
}

/** Fades the article page in once it is drawn. */
fun articleWebViewRevealPage(reveal: Animatable<Float, AnimationVector1D>, scope: CoroutineScope) {
    scope.launch { reveal.animateTo(1f, tween(180)) }
}

/** Day-header formats: [headers] for dates of this year, [body] for older ones. */
class Formats(val headers: DateTimeFormatter, val body: DateTimeFormatter, val locale: Locale)

fun formats(): Formats {
    val locale = Locale.getDefault()
    return Formats(
        DateTimeFormatter.ofPattern("EEEE d MMMM", locale),
        DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG).withLocale(locale),
        locale,
    )
}

@Composable
fun filterTitle(filter: Filter): String = stringResource(
    when (filter) {
        Filter.UNREAD -> R.string.filter_unread
        Filter.STARRED -> R.string.filter_starred
        Filter.ALL -> R.string.filter_all
    },
)

@Composable
fun DayHeader(text: String) {
    val palette = LocalPalette.current
    Text(
        text,
        Modifier.fillMaxWidth().background(palette.list).padding(horizontal = 16.dp, vertical = 8.dp),
        color = palette.secondary,
        fontSize = 13.sp,
        fontWeight = FontWeight.SemiBold,
    )
}

@Composable
fun Thumbnail(url: String) {
    AsyncImage(
        url,
        null,
        Modifier.size(64.dp).clip(RoundedCornerShape(8.dp)).background(LocalPalette.current.selected),
        contentScale = ContentScale.Crop,
    )
}

@Composable
fun FeedIcon(url: String?, size: Float, modifier: Modifier = Modifier) {
    val palette = LocalPalette.current
    Box(modifier.size(size.dp).clip(RoundedCornerShape(3.dp)).background(palette.selected)) {
        if (url != null) AsyncImage(url, null, Modifier.matchParentSize())
    }
}

/** A row that swipes right to run [onRight] and left to run [onLeft], showing their icons underneath. */
@Composable
fun SwipeRow(
    onRight: () -> Unit,
    onLeft: () -> Unit,
    rightIcon: ImageVector,
    leftIcon: ImageVector,
    content: @Composable () -> Unit,
) {
    val palette = LocalPalette.current
    val density = LocalDensity.current
    val threshold = with(density) { 72.dp.toPx() }
    val max = with(density) { 120.dp.toPx() }
    val dragX = remember { mutableFloatStateOf(0f) }
    val right = remember { mutableStateOf(onRight) }.apply { value = onRight }
    val left = remember { mutableStateOf(onLeft) }.apply { value = onLeft }
    val scope = rememberCoroutineScope()
    val reached by remember { derivedStateOf(SwipeThresholdReached(threshold, dragX)) }
    Box(Modifier.fillMaxWidth()) {
        val x = dragX.floatValue
        if (x != 0f) {
            Row(
                Modifier.matchParentSize().background(if (x > 0) palette.swipeRead else palette.swipeStar).padding(horizontal = 24.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = if (x > 0) Arrangement.Start else Arrangement.End,
            ) {
                Icon(if (x > 0) rightIcon else leftIcon, null, Modifier.size(if (reached) 28.dp else 22.dp), tint = palette.reader)
            }
        }
        Box(
            Modifier.offset { IntOffset(dragX.floatValue.roundToInt(), 0) }
                .pointerInput(Unit) { SwipeRowPointerHandler(threshold, dragX, right, left, scope, max)(this) },
        ) { content() }
    }
}

@Composable
fun Prompt(
    title: String?,
    text: String,
    confirm: String,
    dismiss: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = title?.let { { Text(it) } },
        text = { Text(text) },
        confirmButton = { TextButton(onClick = onConfirm) { Text(confirm) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(dismiss) } },
    )
}

// --- settings controls ---------------------------------------------------------

@Composable
fun Section(text: String) {
    Text(text.uppercase(), color = LocalPalette.current.accent, fontSize = 12.sp, fontWeight = FontWeight.Bold)
}

@Composable
fun Label(text: String) {
    Text(text, color = LocalPalette.current.text, fontSize = 15.sp)
}

@Composable
fun Toggle(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f), color = LocalPalette.current.text, fontSize = 15.sp)
        Switch(checked = checked, onCheckedChange = onChange)
    }
}

@Composable
fun <T> Choice(label: String, value: T, options: List<Pair<String, T>>, onSelect: (T) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        if (label.isNotEmpty()) Label(label)
        SingleChoiceSegmentedButtonRow(Modifier.fillMaxWidth()) {
            options.forEachIndexed { index, (text, option) ->
                SegmentedButton(
                    selected = option == value,
                    onClick = { onSelect(option) },
                    shape = SegmentedButtonDefaults.itemShape(index, options.size),
                    // No check icon (the fill marks the choice), and the label may reach into the
                    // segment's side padding, so that every label reads whole at phone widths.
                    icon = {},
                ) { Text(text, Modifier.wrapContentWidth(unbounded = true), fontSize = 13.sp, maxLines = 1) }
            }
        }
    }
}

@Composable
fun Action(text: String, onClick: () -> Unit) {
    LinkRow(text, onClick = onClick)
}
