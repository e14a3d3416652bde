package it.zalnodor.claudioread.ui

import androidx.compose.animation.core.animate
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.MutableFloatState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SwipeSettleAction(
    val threshold: Float,
    val dragX: MutableFloatState,
    val right: MutableState<() -> Unit>,
    val left: MutableState<() -> Unit>,
    val scope: CoroutineScope,
) : () -> Unit {
    override fun invoke() {
        // At or beyond +threshold fires right, at or beyond -threshold fires left, and in between
        // nothing fires.
        when {
            dragX.floatValue >= threshold -> right.value.invoke()
            dragX.floatValue <= -threshold -> left.value.invoke()
        }
        // This job is launched on every release, whether or not an action fired: the row slides
        // back into place.
        scope.launch { animate(dragX.floatValue, 0f) { value, _ -> dragX.floatValue = value } }
    }
}
