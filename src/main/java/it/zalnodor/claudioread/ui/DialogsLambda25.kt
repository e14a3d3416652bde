package it.zalnodor.claudioread.ui

import androidx.compose.runtime.MutableState
import androidx.lifecycle.`RepeatOnLifecycleKt$repeatOnLifecycle$3$1`
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.DelayKt

class `DialogsKt$$ExternalSyntheticLambda25`(
	@JvmField val loading: MutableState<Any?>,
	@JvmField val errorMessage: MutableState<Any?>,
	@JvmField val text: MutableState<Any?>,
	@JvmField val extraInput: MutableState<Any?>,
	@JvmField val onDone: Function0<Unit>,
	@JvmField val onSubmit: Function3<Any?, Any?, Any?, Any?>,
	@JvmField val scope: CoroutineScope
) : Function0<Unit> {

	// Marks the dialog as loading, clears the previous error and starts the submission
	override fun invoke() {
		// Setting loading first disables the confirm button, which checks !isLoading, before the
		// submission starts.
		loading.value = true
		errorMessage.value = null
		val submission = `RepeatOnLifecycleKt$repeatOnLifecycle$3$1`(onSubmit, onDone, text, extraInput,
				loading, errorMessage, null)
		// The launch returns at once and the submission runs in the caller's scope.
		DelayKt.`launch$default`(scope, null, null, submission, 3)
	}
}
