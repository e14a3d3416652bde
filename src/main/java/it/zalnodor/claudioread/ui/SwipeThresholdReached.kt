/*
 * True once the absolute offset reaches threshold in either direction; an offset of -40 meets
 * threshold 40.
 */
package it.zalnodor.claudioread.ui

import androidx.compose.runtime.MutableFloatState

class SwipeThresholdReached(
    val threshold: Float,
    val offset: MutableFloatState,
) : () -> Boolean {
    override fun invoke(): Boolean = Math.abs(offset.floatValue) >= threshold
}
