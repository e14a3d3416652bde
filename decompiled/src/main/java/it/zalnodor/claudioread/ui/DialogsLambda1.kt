/*
 * Builds a dialog's confirm button. On each composition it works out whether the button is enabled
 * from the loading and text states. It also remembers a click handler that captures every state,
 * callback and the coroutine scope. The button's content is a composable lambda that depends on
 * loading.
 */
package it.zalnodor.claudioread.ui

import androidx.compose.material3.MenuKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.Expect_jvmKt
import kotlinx.coroutines.CoroutineScope

class `DialogsKt$$ExternalSyntheticLambda1`(
	@JvmField val loading: MutableState<Any?>,
	@JvmField val text: MutableState<Any?>,
	@JvmField val errorMessage: MutableState<Any?>,
	@JvmField val extraInput: MutableState<Any?>,
	@JvmField val onDone: Function0<Unit>,
	@JvmField val onSubmit: Function3<Any?, Any?, Any?, Any?>,
	@JvmField val scope: CoroutineScope
) : Function2<Any?, Any?, Any> {

	override fun invoke(composerArg: Any?, flagsArg: Any?): Any {
		val composer = composerArg as GapComposer
		val flags = flagsArg as Int
		// When shouldExecute reports that nothing needs redoing, skipToGroupEnd keeps the previous
		// output.
		if (composer.shouldExecute(flags and 1, (flags and 3) != 2)) {
			val isLoading = loading.value as Boolean
			// Confirm button is disabled while loading or when the input is blank
			val enabled = !isLoading && !(text.value as String).isBlank()
			// The non-short-circuit or runs all three checks, so each one records its slot every
			// time. The handler is rebuilt only when the scope, onSubmit or onDone differs from
			// the last composition, or when nothing was remembered yet.
			val changed = composer.changedInstance(scope) or composer.changedInstance(onSubmit) or composer.changed(onDone)
			var onClick = composer.rememberedValue()
			if (changed || onClick === Composer.Empty) {
				val submit = `DialogsKt$$ExternalSyntheticLambda25`(loading, errorMessage,
						text, extraInput, onDone, onSubmit, scope)
				composer.updateRememberedValue(submit)
				onClick = submit
			}
			// The content is variant 0 of the loading-aware lambda, so it shows a spinner while
			// loading and the add text otherwise.
			MenuKt.TextButton(onClick as Function0<Unit>, null, enabled, null, null, null,
					Expect_jvmKt.rememberComposableLambda(414113807,
					`DialogsKt$$ExternalSyntheticLambda26`(loading, 0.toByte()), composer), composer, 805306368, 506)
		} else {
			composer.skipToGroupEnd()
		}
		return Unit
	}
}
