package it.zalnodor.claudioread.ui

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope

// Drags the row horizontally within ±max; on release the right or left action
// runs if the drag passed ±threshold.
class SwipeRowPointerHandler(
    val threshold: Float,
    val dragX: MutableFloatState,
    val right: MutableState<() -> Unit>,
    val left: MutableState<() -> Unit>,
    val scope: CoroutineScope,
    val max: Float,
) : suspend (PointerInputScope) -> Unit {
    override suspend fun invoke(scope: PointerInputScope) {
        // this.scope is the coroutine scope, and the parameter scope is the pointer input scope.
        // right and left are read from state on release, so replaced actions apply without
        // restarting the loop.
        val settle = SwipeSettleAction(threshold, dragX, right, left, this.scope)
        // A cancelled drag fires nothing and slides the row back, as a release short of the
        // threshold does.
        val onCancel = SwipeSettleAction(Float.POSITIVE_INFINITY, dragX, right, left, this.scope)
        val onDrag = SwipeDragHandler(max, dragX)
        // The gesture detector handles one gesture after another until the pointer input scope is
        // cancelled.
        scope.detectHorizontalDragGestures(
            onDragEnd = settle,
            onDragCancel = onCancel,
            onHorizontalDrag = onDrag,
        )
    }
}
