package it.zalnodor.claudioread.ui

import androidx.compose.runtime.ParcelableSnapshotMutableFloatState

class SwipeThresholdReached(
    val threshold: Float,
    val offset: ParcelableSnapshotMutableFloatState,
) : () -> Boolean {
    /**
     * True once the drag passes threshold in either direction; the sign does not matter.
     */
    override fun invoke(): Boolean = Math.abs(offset.floatValue) >= threshold
}
