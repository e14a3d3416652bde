/*
 * Routes one callback argument into a shared MutableState by classId. Most branches cast the
 * argument and overwrite state.value with it; branches 1 and 2 instead call the function held in
 * state.value.
 */
package it.zalnodor.claudioread.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.LayoutCoordinates
import it.zalnodor.claudioread.data.Feed

// Shared callback body; classId selects which state update it performs.
class AboutStateLambda5(private val state: MutableState<Any?>, private val classId: Byte) : Function1<Any?, Any> {
    override fun invoke(p1: Any?): Any {
        when (classId.toInt()) {
            // The cast runs before the write, so an argument of the wrong type throws and leaves
            // the state unchanged.
            0 -> { val page = p1 as AboutPage
                state.value = page
                return Unit
            }
            // Returns the held function's result as Float, e.g. a function doubling its input
            // gives 3.0 for 1.5.
            1 -> { val f = p1 as Float ; return ((state.value) as Function1<Float,Number>).invoke(f).toFloat() }
            // A null Offset is passed through, and the function's result is dropped.
            2 -> { val offset = p1 as Offset?
                ((state.value) as Function1<Offset?,Any?>).invoke(offset)
                return Unit
            }
            3 -> {
                state.value = p1 as LayoutCoordinates?
                return Unit
            }
            4 -> {
                state.value = p1 as LayoutCoordinates?
                return Unit
            }
            5 -> {
                state.value = p1 as LayoutCoordinates?
                return Unit
            }
            6 -> { val page = p1 as AboutPage
                state.value = page
                return Unit
            }
            // Non-nullable cast: a null argument fails here instead of clearing the state.
            7 -> { val s = p1 as String
                state.value = s
                return Unit
            }
            8 -> { val s = p1 as String
                state.value = s
                return Unit
            }
            9 -> { val s = p1 as String
                state.value = s
                return Unit
            }
            10 -> { val s = p1 as String
                state.value = s
                return Unit
            }
            11 -> { val s = p1 as String
                state.value = s
                return Unit
            }
            12 -> { val feed = p1 as Feed
                state.value = feed
                return Unit
            }
            else -> { val b1 = p1 as Boolean
                state.value = b1
                return Unit
            }
        }
    }

}
