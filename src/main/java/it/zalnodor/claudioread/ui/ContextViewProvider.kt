/*
 * View factory that ignores the Context it receives and always returns the single WebView it
 * holds.
 */
package it.zalnodor.claudioread.ui

import android.content.Context
import android.webkit.WebView

internal class ContextViewProvider(
    private val view: WebView,
) : (Context) -> WebView {
    override fun invoke(context: Context): WebView = view
}
