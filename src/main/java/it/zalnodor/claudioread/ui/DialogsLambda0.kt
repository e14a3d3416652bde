package it.zalnodor.claudioread.ui

import androidx.compose.runtime.MutableState

class `DialogsKt$$ExternalSyntheticLambda0`(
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
