package it.zalnodor.claudioread.ui

import androidx.compose.runtime.MutableState

// Stores the page into the state; classId 0 skips a null page.
class AboutKtExternalSyntheticLambda2(
    val page: AboutPage?,
    val state: MutableState<Any?>,
    val classId: Byte
) : Function0<Unit> {
    override fun invoke() {
        when (classId) {
            0.toByte() -> {
                // With classId 0 a null page keeps the previous value; any other classId
                // overwrites it with null.
                if (page != null) {
                    state.value = page
                }
            }
            else -> state.value = page
        }
    }
}
