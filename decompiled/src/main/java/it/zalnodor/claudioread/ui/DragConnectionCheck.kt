/*
 * Predicate over a drag connection that sets a shared, sticky flag when a waiting connection's
 * orientation fits the angle, and returns the negation of that flag.
 */
package it.zalnodor.claudioread.ui

import androidx.compose.foundation.gestures.DraggableGestureConnection
import androidx.compose.foundation.gestures.Orientation

import kotlin.jvm.internal.Ref

internal class DragConnectionCheck(
    private val ref: Ref.BooleanRef,
    private val angle: Float,
) : (DraggableGestureConnection) -> Boolean {
    override fun invoke(connection: DraggableGestureConnection): Boolean {
        val isWaiting = connection.getGestureState_7meUWtM() == "waiting"
        val matchesOrientation = connection.orientation?.let { orientation ->
            if (orientation == Orientation.Horizontal) {
                // Horizontal matches angles up to 30, and vertical matches above 30 through 90. A
                // null orientation matches nothing; for example, vertical at 45 matches.
                angle <= 30f
            } else {
                angle > 30f && angle <= 90f
            }
        } == true
        val consumed = ref.element || (isWaiting && matchesOrientation)
        ref.element = consumed
        return !consumed
    }
}
