package it.zalnodor.claudioread.ui

import android.webkit.WebView
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.OpenInNew
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.Public
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import it.zalnodor.claudioread.R
import it.zalnodor.claudioread.data.Article
import it.zalnodor.claudioread.data.Settings
import it.zalnodor.claudioread.net.FeedParser
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

/** The open article: its HTML in a WebView in the palette's colours, or the web page itself. */
@Composable
fun Reader(
    article: Article,
    settings: Settings,
    onBack: (() -> Unit)?,
    onToggleRead: (Article) -> Unit,
    onToggleStar: (Article) -> Unit,
    onStep: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    val palette = LocalPalette.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val webView = remember { WebView(context) }
    DisposableEffect(webView, effect = WebViewDisposeHook(webView))
    val reveal = remember { Animatable(0f) }
    val webMode = remember(article.id) { mutableStateOf(false) }
    val pageLoading = remember { mutableStateOf(false) }
    val loadingCallback = remember { mutableStateOf<(Boolean) -> Unit>({ pageLoading.value = it }) }
    LaunchedEffect(webView) {
        webView.webViewClient = ArticleWebViewClient(context, webMode, loadingCallback, reveal, scope)
    }
    val html = articleHtml(article, settings, palette)
    LaunchedEffect(article.id, html, webMode.value) {
        ArticleWebViewLoader(reveal, webView, palette, webMode.value, article, html).load()
    }
    Column(modifier.background(palette.reader)) {
        Row {
            if (onBack != null) {
                IconButton(onClick = onBack, Modifier.size(40.dp)) { Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.back), tint = palette.text) }
            }
            Box(Modifier.weight(1f))
            IconButton(onClick = { onStep(-1) }, Modifier.size(40.dp)) { Icon(Icons.Filled.KeyboardArrowUp, stringResource(R.string.previous), tint = palette.secondary) }
            IconButton(onClick = { onStep(+1) }, Modifier.size(40.dp)) { Icon(Icons.Filled.KeyboardArrowDown, stringResource(R.string.next), tint = palette.secondary) }
            IconButton(onClick = ArticleCallback(onToggleRead, article), Modifier.size(40.dp)) { ReadMarkIcon(article, palette) }
            IconButton(onClick = ArticleCallback(onToggleStar, article), Modifier.size(40.dp)) { StarIcon(article, palette) }
            IconButton(onClick = { webMode.value = !webMode.value }, Modifier.size(40.dp), enabled = article.url != null) {
                Icon(Icons.Filled.Public, stringResource(R.string.web_mode), tint = if (webMode.value) palette.accent else palette.secondary)
            }
            IconButton(onClick = ShareArticleAction(context, article), Modifier.size(40.dp)) { Icon(Icons.Filled.Share, stringResource(R.string.share), tint = palette.secondary) }
            IconButton(onClick = OpenInBrowserAction(context, article), Modifier.size(40.dp), enabled = article.url != null) {
                Icon(Icons.AutoMirrored.Filled.OpenInNew, stringResource(R.string.open_in_browser), tint = palette.secondary)
            }
        }
        HorizontalDivider(color = palette.divider)
        if (pageLoading.value && webMode.value) LinearProgressIndicator(Modifier.fillMaxWidth())
        AndroidView(
            factory = ContextViewProvider(webView),
            modifier = Modifier.fillMaxSize().graphicsLayer(TranslateYByAnimation(reveal, 40f)).graphicsLayer { alpha = reveal.value },
        )
    }
}

private fun css(color: Color) = "#%06X".format(color.toArgb() and 0xFFFFFF)

/** The reader page: title, feed, author and date above the article HTML, in the palette's colours. */
fun articleHtml(article: Article, settings: Settings, palette: Palette): String {
    val date = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM)
        .format(Instant.ofEpochSecond(article.published).atZone(ZoneId.systemDefault()))
    val meta = listOfNotNull(article.feedTitle, article.author, date).joinToString(" · ") { FeedParser.escape(it) }
    val font = if (settings.serif) "Georgia, 'Noto Serif', serif" else "-apple-system, Roboto, 'Noto Sans', sans-serif"
    return """<!DOCTYPE html><html><head><meta charset="utf-8">
<meta name="viewport" content="width=device-width, initial-scale=1">
<style>
body { background: ${css(palette.reader)}; color: ${css(palette.text)}; font-family: $font;
  font-size: ${(17 * settings.textScale).toInt()}px; line-height: 1.6; margin: 20px; overflow-wrap: break-word; }
a { color: ${css(palette.accent)}; }
h1 { font-size: 1.5em; line-height: 1.25; margin: 0 0 8px; }
.meta { color: ${css(palette.secondary)}; font-size: 0.8em; margin-bottom: 24px; }
img, video, iframe { max-width: 100%; height: auto; }
pre, code { background: ${css(palette.code)}; border-radius: 4px; }
pre { padding: 12px; overflow-x: auto; }
blockquote { border-left: 3px solid ${css(palette.divider)}; margin-left: 0; padding-left: 14px; color: ${css(palette.secondary)}; }
</style></head><body>
<h1>${FeedParser.escape(article.title)}</h1>
<div class="meta">$meta</div>
${article.content}
</body></html>"""
}
