/*
 * Loads one article into a WebView: it resets the reveal animation to 0, paints the background
 * with the palette's reader colour, loads content, then scrolls to the top.
 */
package it.zalnodor.claudioread.ui

import android.webkit.WebView

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.ui.graphics.toArgb

import it.zalnodor.claudioread.data.Article

internal class ArticleWebViewLoader(
    private val reveal: Animatable<Float, AnimationVector1D>,
    private val webView: WebView,
    private val palette: Palette,
    private val webMode: Boolean,
    private val article: Article,
    private val html: String,
) {
    suspend fun load() {
        reveal.snapTo(0f)
        val argb = palette.reader.toArgb()
        with(webView) {
            setBackgroundColor(argb)
            // Web mode needs a non-null url to load the live page; otherwise the html string is
            // loaded with the article url as base for relative links.
            if (webMode && article.url != null) {
                loadUrl(article.url)
            } else {
                loadDataWithBaseURL(article.url, html, "text/html", "utf-8", null)
            }
            scrollTo(0, 0)
        }
    }
}
