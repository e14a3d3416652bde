/*
 * Composes the text for a dialog button. It shows the change_service string when showChangeService
 * is true and the sign_out string otherwise.
 */
package it.zalnodor.claudioread.ui

import androidx.compose.material3.TextKt
import androidx.compose.runtime.GapComposer

import it.zalnodor.claudioread.R

import kotlin.ExceptionsKt

class `DialogsKt$$ExternalSyntheticLambda21`(
	@JvmField val variant: Byte,
	@JvmField val showChangeService: Boolean
) : Function3<Any?, Any?, Any?, Any> {

	override fun invoke(scopeArg: Any?, composerArg: Any?, flagsArg: Any?): Any {
		// The sign_out resource is looked up once before the branch, so both variants share it.
		val signOut = R.string.sign_out
		// Both branches run the same code, so variant does not change what is shown; only
		// showChangeService does.
		when (variant.toInt()) {
			0 -> {
				val composer = composerArg as GapComposer
				val flags = flagsArg as Int
				// When composition is skipped, skipToGroupEnd keeps the text already shown.
				if (composer.shouldExecute(flags and 1, (flags and 0x11) != 16)) {
					TextKt.Text_Nvy7gAk(ExceptionsKt.stringResource(if (showChangeService) R.string.change_service else signOut, composer),
							null, 0L, 0L, null, null, 0L, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142)
				} else {
					composer.skipToGroupEnd()
				}
				return Unit
			}
			else -> {
				val composer = composerArg as GapComposer
				val flags = flagsArg as Int
				if (composer.shouldExecute(flags and 1, (flags and 0x11) != 16)) {
					TextKt.Text_Nvy7gAk(ExceptionsKt.stringResource(if (showChangeService) R.string.change_service else signOut, composer),
							null, 0L, 0L, null, null, 0L, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142)
				} else {
					composer.skipToGroupEnd()
				}
				return Unit
			}
		}
	}
}
