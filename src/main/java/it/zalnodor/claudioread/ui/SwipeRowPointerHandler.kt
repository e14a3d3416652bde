package it.zalnodor.claudioread.ui

import androidx.compose.foundation.gestures.ForEachGestureKt
import androidx.compose.foundation.gestures.`TapGestureDetectorKt$detectTapAndPress$2$1`
import androidx.compose.foundation.lazy.`LazyListState$$ExternalSyntheticLambda1`
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ParcelableSnapshotMutableFloatState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.CoroutineSingletons
import kotlin.text.`Regex$$ExternalSyntheticLambda0`
import kotlinx.coroutines.CoroutineScope

// Drags the row horizontally within ±max; on release the right or left action
// runs if the drag passed ±threshold.
class SwipeRowPointerHandler(
    val threshold: Float,
    val dragX: ParcelableSnapshotMutableFloatState,
    val right: MutableState<() -> Unit>,
    val left: MutableState<() -> Unit>,
    val scope: CoroutineScope,
    val max: Float,
) : PointerInputEventHandler {
    override fun invoke(scope: PointerInputScope, continuation: Continuation<in Unit>): Any? {
        // this.scope is the coroutine scope, and the parameter scope is the pointer input scope.
        // right and left are read from state on release, so replaced actions apply without
        // restarting the loop.
        val settle = SwipeSettleAction(threshold, dragX, right, left, this.scope)
        val onCancel = `Regex$$ExternalSyntheticLambda0`(this.scope, dragX, 1.toByte())
        val onDrag = SwipeDragHandler(max, dragX)
        val onDragStart = `LazyListState$$ExternalSyntheticLambda1`(1.toByte())
        // awaitEachGesture handles one gesture after another until the pointer input scope is
        // cancelled.
        val result = ForEachGestureKt.awaitEachGesture(
            scope,
            `TapGestureDetectorKt$detectTapAndPress$2$1`(onDragStart, onDrag, settle, onCancel, null, 2.toByte()),
            continuation,
        )
        // Pass the suspension marker through; any other result means the loop ended, so Unit is
        // returned.
        return if (result === CoroutineSingletons.COROUTINE_SUSPENDED) result else Unit
    }
}
