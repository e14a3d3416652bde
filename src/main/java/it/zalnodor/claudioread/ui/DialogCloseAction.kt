package it.zalnodor.claudioread.ui

import androidx.compose.runtime.MutableState

/** Closes a dialog: variant 0 runs [action] only while [state] is not set, variant 1 clears it first. */
class DialogCloseAction(
	@JvmField val action: Function0<Unit>,
	@JvmField val state: MutableState<Boolean>,
	@JvmField val variant: Byte
) : Function0<Unit> {

	override fun invoke() {
		when (variant.toInt()) {
			// Runs the action only while the state is not set
			0 -> {
				if (!state.value) {
					action.invoke()
				}
			}
			// Clears the state, then runs the action
			else -> {
				state.value = false
				action.invoke()
			}
		}
	}
}
