/*
 * Packs many small no-argument callbacks over one MutableState into one class, with classId
 * choosing which action invoke runs. Most ids write a fixed true, false or null into the state,
 * and two flip a stored Boolean. The rest read the state, wrap or invoke what it holds, or demand
 * non-null layout coordinates. DialogsLambda8 builds instances with ids 9, 11 and 15 as button
 * click handlers.
 */
package it.zalnodor.claudioread.ui

import androidx.compose.foundation.lazy.LazyListIntervalContent
import androidx.compose.foundation.lazy.LazyListItemProviderImpl
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.LayoutCoordinates

// Shared no-argument lambda over a single state; classId selects the behaviour.
class DialogsLambda6(
    private val state: MutableState<Any?>,
    private val classId: Byte
) : Function0<Any?> {
    /**
     * The result depends on classId, and the reading branches throw if the state holds a value of
     * another type.
     */
    public override operator fun invoke(): Any? {
        return when (this.classId.toInt()) {
            0 -> {
                this.state.value = false
            }
            1 -> {
                // Wraps the stored LazyListScope block in a new LazyListIntervalContent on each
                // call.
                LazyListIntervalContent((this.state.value as Function1<LazyListScope, Unit>))
            }
            2 -> {
                (this.state.value as Function0<LazyListItemProviderImpl>).invoke()
            }
            3 -> {
                java.lang.Boolean.valueOf(((this.state.value as Boolean)))
            }
            // Ids 4, 5 and 6 behave the same: each returns the stored coordinates, or throws
            // IllegalStateException with "Required value was null." when none are set.
            4 -> {
                (this.state.value as LayoutCoordinates?) ?: error("Required value was null.")
            }
            5 -> {
                (this.state.value as LayoutCoordinates?) ?: error("Required value was null.")
            }
            6 -> {
                (this.state.value as LayoutCoordinates?) ?: error("Required value was null.")
            }
            // The setters group by value: 7, 10, 16, 18 and 22 store true; 0, 8, 9, 11, 17 and 19
            // store false; 12, 13, 15 and 20 store null.
            7 -> {
                this.state.value = true
            }
            8 -> {
                this.state.value = false
            }
            9 -> {
                this.state.value = false
            }
            10 -> {
                this.state.value = true
            }
            11 -> {
                this.state.value = false
            }
            12 -> {
                this.state.value = null
            }
            13 -> {
                this.state.value = null
            }
            14 -> {
                val target: MutableState<Any?> = this.state
                // Flips the stored Boolean, so false becomes true and a second call restores
                // false; a null state makes the cast throw.
                val toggled: Boolean = (this.state.value as Boolean).not()
                target.value = java.lang.Boolean.valueOf(toggled)
            }
            15 -> {
                this.state.value = null
            }
            16 -> {
                this.state.value = true
            }
            17 -> {
                this.state.value = false
            }
            18 -> {
                this.state.value = true
            }
            19 -> {
                this.state.value = false
            }
            20 -> {
                this.state.value = null
            }
            21 -> {
                val target: MutableState<Any?> = this.state
                val toggled: Boolean = (this.state.value as Boolean).not()
                target.value = java.lang.Boolean.valueOf(toggled)
            }
            22 -> {
                this.state.value = true
            }
            else -> {
                // Any id above 22 falls here and stores false.
                this.state.value = false
            }
        }
    }
}
