/*
 * WebViewClient that keeps reader mode on its loaded content and drives loading state and the
 * reveal animation from page events. It reads webModeNow and the loading callback from state at
 * call time, so the latest values apply.
 */
package it.zalnodor.claudioread.ui

import android.content.Context
import android.graphics.Bitmap
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

internal class ArticleWebViewClient(
    private val context: Context,
    private val webModeNow: MutableState<Boolean>,
    private val loadingCallback: MutableState<(Boolean) -> Unit>,
    private val reveal: Animatable<Float, AnimationVector1D>,
    private val scope: CoroutineScope,
) : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        // Outside web mode, every main-frame navigation is cancelled, and only one started by a
        // user gesture is sent to openInBrowser. Subframes and web mode return false, so WebView
        // loads them itself.
        if (!(webModeNow.value) && request.isForMainFrame) {
            if (request.hasGesture()) {
                val uri = request.url.toString()
                openInBrowser(context, uri)
                return true
            }
            return true
        }
        return false
    }

    override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
        loadingCallback.value.invoke(true)
    }

    override fun onPageFinished(view: WebView, url: String?) {
        loadingCallback.value.invoke(false)
        articleWebViewRevealPage(reveal, scope)
    }

    /**
     * The reveal is triggered both here and on finish, so a page that becomes visible before
     * loading ends is revealed early.
     */
    override fun onPageCommitVisible(view: WebView, url: String?) {
        articleWebViewRevealPage(reveal, scope)
    }
}
