/*
 * Disposable-effect body that registers destroy on the held WebView to run when the effect is
 * disposed; the view must not be used after that.
 */
package it.zalnodor.claudioread.ui

import android.webkit.WebView

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

internal class WebViewDisposeHook(
    private val view: WebView,
) : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
        return scope.onDispose { view.destroy() }
    }
}
