/*
 * Consumes each drag change and adds its delta to dragX, clamped to ±max; with max 100, 90 plus 30
 * stores 100.
 */
package it.zalnodor.claudioread.ui

import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.input.pointer.PointerInputChange

class SwipeDragHandler(
    val max: Float,
    val dragX: MutableFloatState,
) : (PointerInputChange, Float) -> Unit {
    override fun invoke(change: PointerInputChange, delta: Float) {
        change.consume()
        dragX.floatValue =
            (dragX.floatValue + delta).coerceIn(-max, max)
    }
}
