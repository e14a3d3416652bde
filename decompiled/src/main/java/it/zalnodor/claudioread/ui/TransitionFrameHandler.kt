/*
 * Per-frame callback that turns a frame time in nanoseconds into a scaled play time and advances
 * the transition instance with it, doing nothing while the instance is seeking.
 */
package it.zalnodor.claudioread.ui

import androidx.compose.animation.core.TransitionInstance

import kotlin.math.roundToLong

internal class TransitionFrameHandler(
    private val instance: TransitionInstance,
    private val durationScale: Float,
) : (Long) -> Unit {
    override fun invoke(longValue: Long) {
        if (instance.isSeeking()) return
        // Long.MIN_VALUE marks an unstarted instance, so the first frame becomes time zero and
        // marks the state as running.
        if (instance.startTimeNanos == Long.MIN_VALUE) {
            instance.startTimeNanos = longValue
            instance.transitionState.isRunning = true
        }
        var playTimeNanos: Long = longValue - instance.startTimeNanos
        if (durationScale != 0f) {
            // Elapsed time is divided by the scale and rounded, so 100,000,000 ns at scale 2 gives
            // 50,000,000 ns; a zero scale skips this and is flagged to onFrame.
            playTimeNanos = (playTimeNanos.toDouble() / durationScale.toDouble()).roundToLong()
        }
        if (instance.parentTransition == null) {
            instance._playTimeNanos = playTimeNanos
        }
        instance.onFrame(playTimeNanos, durationScale == 0f)
    }
}
