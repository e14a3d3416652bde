/*
 * Composes one of two dialog text buttons, chosen by variant. Variant 0 uses action directly as
 * the click handler and enables the button only while state is false. Variant 1 remembers a
 * handler built from action and state. In both, a skipped composition keeps the earlier output.
 */
package it.zalnodor.claudioread.ui

import androidx.compose.material3.MenuKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState

class `DialogsKt$$ExternalSyntheticLambda2`(
	@JvmField val action: Function0<Unit>,
	@JvmField val state: MutableState<Any?>,
	@JvmField val variant: Byte
) : Function2<Any?, Any?, Any> {

	override fun invoke(composerArg: Any?, flagsArg: Any?): Any {
		when (variant.toInt()) {
			0 -> {
				val composer = composerArg as GapComposer
				val flags = flagsArg as Int
				if (composer.shouldExecute(flags and 1, (flags and 3) != 2)) {
					// A true state disables the button, and false enables it.
					val enabled = !(state.value as Boolean)
					MenuKt.TextButton(action, null, enabled, null, null, null,
							CommonKt.`lambda$1813067409`, composer, 805306368, 506)
				} else {
					composer.skipToGroupEnd()
				}
				return Unit
			}
			else -> {
				val composer = composerArg as GapComposer
				val flags = flagsArg as Int
				if (composer.shouldExecute(flags and 1, (flags and 3) != 2)) {
					// The handler is rebuilt only when action changes or nothing was remembered
					// yet. Passing a different state object alone does not replace it.
					val changed = composer.changed(action)
					var onClick = composer.rememberedValue()
					if (changed || onClick === Composer.Empty) {
						onClick = `DialogsKt$$ExternalSyntheticLambda0`(action, state, 1.toByte())
						composer.updateRememberedValue(onClick)
					}
					MenuKt.TextButton(onClick as Function0<Unit>, null, false, null, null, null,
							CommonKt.`lambda$779629376`, composer, 805306368, 510)
				} else {
					composer.skipToGroupEnd()
				}
				return Unit
			}
		}
	}
}
