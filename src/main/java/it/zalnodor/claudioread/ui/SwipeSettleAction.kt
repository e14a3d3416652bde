package it.zalnodor.claudioread.ui

import androidx.compose.material3.`ThumbNode$onAttach$1`
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ParcelableSnapshotMutableFloatState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.DelayKt

class SwipeSettleAction(
    val threshold: Float,
    val dragX: ParcelableSnapshotMutableFloatState,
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
        // This job is launched on every release, whether or not an action fired.
        DelayKt.`launch$default`(scope, null, null, `ThumbNode$onAttach$1`(dragX, null, 14.toByte()), 3)
    }
}
