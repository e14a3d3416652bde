/*
 * Composes button content that follows the loading state. Variant 0 shows the add string or a
 * spinner of size 18. Variant 1 shows the login_button string or a spinner of size 20. Because
 * loading is read during composition, a change to it recomposes the content and swaps the spinner
 * and the text.
 */
package it.zalnodor.claudioread.ui

import androidx.compose.foundation.layout.SizeKt
import androidx.compose.material3.ProgressIndicatorKt
import androidx.compose.material3.TextKt
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

import it.zalnodor.claudioread.R

import kotlin.ExceptionsKt

class `DialogsKt$$ExternalSyntheticLambda26`(
	@JvmField val loading: MutableState<Any?>,
	@JvmField val variant: Byte
) : Function3<Any?, Any?, Any?, Any> {

	// Shows a progress indicator in place of the button label while loading
	override fun invoke(scopeArg: Any?, composerArg: Any?, flagsArg: Any?): Any {
		when (variant.toInt()) {
			0 -> {
				val composer = composerArg as GapComposer
				val flags = flagsArg as Int
				if (composer.shouldExecute(flags and 1, (flags and 0x11) != 16)) {
					if (loading.value as Boolean) {
						// Each branch opens its own replace group with a distinct key. Switching
						// between spinner and text therefore replaces the group instead of reusing
						// the other branch's slots.
						composer.startReplaceGroup(-1468589550)
						ProgressIndicatorKt.CircularProgressIndicator_4lLiAd8(SizeKt.size_3ABfNKs(Modifier, 18.0f),
								0L, 2.0f, 0L, 0, 0.0f, composer, 390, 58)
					} else {
						composer.startReplaceGroup(-1468587247)
						TextKt.Text_Nvy7gAk(ExceptionsKt.stringResource(R.string.add, composer), null, 0L, 0L, null,
								null, 0L, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142)
					}
					// Closes whichever group the branch opened, keeping the group start and end
					// balanced.
					composer.end(false)
				} else {
					composer.skipToGroupEnd()
				}
				return Unit
			}
			else -> {
				val composer = composerArg as GapComposer
				val flags = flagsArg as Int
				if (composer.shouldExecute(flags and 1, (flags and 0x11) != 16)) {
					if (loading.value as Boolean) {
						// Same structure as variant 0, with other group keys, size 20 and the
						// login_button text.
						composer.startReplaceGroup(-2001427525)
						ProgressIndicatorKt.CircularProgressIndicator_4lLiAd8(SizeKt.size_3ABfNKs(Modifier, 20.0f),
								0L, 2.0f, 0L, 0, 0.0f, composer, 390, 58)
					} else {
						composer.startReplaceGroup(-2001425213)
						TextKt.Text_Nvy7gAk(ExceptionsKt.stringResource(R.string.login_button, composer), null, 0L,
								0L, null, null, 0L, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142)
					}
					composer.end(false)
				} else {
					composer.skipToGroupEnd()
				}
				return Unit
			}
		}
	}
}
