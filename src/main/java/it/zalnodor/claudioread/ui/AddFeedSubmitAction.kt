package it.zalnodor.claudioread.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class AddFeedSubmitAction(
	@JvmField val loading: MutableState<Boolean>,
	@JvmField val errorMessage: MutableState<String?>,
	@JvmField val url: MutableState<String>,
	@JvmField val folder: MutableState<String>,
	@JvmField val onDone: Function0<Unit>,
	@JvmField val onSubmit: suspend (String, String) -> String?,
	@JvmField val scope: CoroutineScope
) : Function0<Unit> {

	// Marks the dialog as loading, clears the previous error and starts the submission
	override fun invoke() {
		// Setting loading first disables the confirm button, which checks !isLoading, before the
		// submission starts.
		loading.value = true
		errorMessage.value = null
		// The launch returns at once and the submission runs in the caller's scope. A null result
		// means success and closes the dialog; otherwise the message is shown.
		scope.launch {
			val error = onSubmit(url.value, folder.value)
			loading.value = false
			errorMessage.value = error
			if (error == null) onDone()
		}
	}
}
