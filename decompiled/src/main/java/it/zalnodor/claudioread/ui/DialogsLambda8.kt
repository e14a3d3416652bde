/*
 * Packs several two-argument callbacks over one MutableState into one class, with classId choosing
 * the branch. Id 1 takes two IntRect bounds and stores in the state a TransformOrigin at the
 * centre of their overlap, measured within the second rectangle. The other ids are composable
 * bodies that take a Composer and change flags. Three of them draw a TextButton whose click
 * handler is a remembered DialogsLambda6 on the same state, and id 2 draws a DialogLayout around
 * the composable content held in the state.
 */
package it.zalnodor.claudioread.ui

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.window.DialogLayout
import androidx.work.`Data$$ExternalSyntheticLambda0`

class DialogsLambda8(
    private val state: MutableState<Any?>,
    private val classId: Byte
) : Function2<Any?, Any?, Any?> {
    public override operator fun invoke(p1: Any?, p2: Any?): Any? {
        when (this.classId.toInt()) {
            0 -> {
                p1 as Composer
                val changed = p2 as Int
                // The body runs unless the low two bits of changed equal 2, the case where the
                // composer may skip; when it skips, skipToGroupEnd keeps the earlier output.
                if (p1.shouldExecute(changed and 1, changed and 3 != 2)) {
                    var remembered = p1.rememberedValue()
                    val isEmpty = remembered == Composer.Companion.Empty
                    // The handler is created once and stored in the slot table, so recompositions
                    // reuse the same instance; DialogsLambda6 id 11 stores false in the state.
                    if (isEmpty) {
                        remembered = DialogsLambda6(state, 11.toByte())
                        p1.updateRememberedValue(remembered)
                    }
                    TextButton(remembered as Function0<Unit>, null, false, null, null, null, `_lambda$_555447890`, p1, 805306374, 510)
                } else {
                    p1.skipToGroupEnd()
                }
            }
            1 -> {
                p1 as IntRect
                p2 as IntRect
                // Pivot of p2 relative to its overlap with p1, used as transform origin
                var pivotY = 1f
                // Horizontal pivot is 0 when p2 lies wholly right of p1, 1 when wholly left, and 0
                // for zero width; otherwise it is the overlap midpoint as a fraction of p2's
                // width. With p1 spanning 0..100 and p2 spanning 50..150, the overlap is 50..100
                // with midpoint 75, giving (75 - 50) / 100 = 0.25. The midpoint uses integer
                // division.
                val pivotX = if (p2.left < p1.right) {
                    if (p2.right <= p1.left) {
                        1f
                    } else if (p2.width == 0) {
                        0f
                    } else {
                        ((Integer.max(p2.left, p1.left) + Integer.min(p2.right, p1.right)) / 2 - p2.left).toFloat() / p2.width
                    }
                } else {
                    0f
                }
                // Vertical pivot follows the same rules: 0 when p2 is wholly below p1, left at 1
                // when wholly above, and 0 for zero height.
                if (p2.top < p1.bottom) {
                    if (p2.bottom > p1.top) {
                        pivotY = if (p2.height == 0) {
                            0f
                        } else {
                            ((Integer.max(p2.top, p1.top) + Integer.min(p2.bottom, p1.bottom)) / 2 - p2.top).toFloat() / p2.height
                        }
                    }
                } else {
                    pivotY = 0f
                }
                state.value = TransformOrigin(pivotX, pivotY)
            }
            2 -> {
                p1 as Composer
                val changed = p2 as Int
                if (p1.shouldExecute(changed and 1, changed and 3 != 2)) {
                    var remembered = p1.rememberedValue()
                    if (remembered == Composer.Companion.Empty) {
                        remembered = `Data$$ExternalSyntheticLambda0`(6.toByte())
                        p1.updateRememberedValue(remembered)
                    }
                    // The content is read from the state on each composition, so replacing the
                    // stored composable changes what the dialog shows.
                    DialogLayout(
                        Modifier.semantics(false, remembered as Function1<SemanticsPropertyReceiver, Unit>),
                        state.value as Function2<Composer, Int, Unit>,
                        p1,
                        0
                    )
                } else {
                    p1.skipToGroupEnd()
                }
            }
            3 -> {
                p1 as Composer
                val changed = p2 as Int
                if (p1.shouldExecute(changed and 1, changed and 3 != 2)) {
                    var remembered = p1.rememberedValue()
                    val isEmpty = remembered == Composer.Companion.Empty
                    if (isEmpty) {
                        // DialogsLambda6 id 9 stores false when clicked.
                        remembered = DialogsLambda6(state, 9.toByte())
                        p1.updateRememberedValue(remembered)
                    }
                    TextButton(remembered as Function0<Unit>, null, false, null, null, null, `_lambda$_893960510`, p1, 805306374, 510)
                } else {
                    p1.skipToGroupEnd()
                }
            }
            else -> {
                p1 as Composer
                val changed = p2 as Int
                if (p1.shouldExecute(changed and 1, changed and 3 != 2)) {
                    var remembered = p1.rememberedValue()
                    val isEmpty = remembered == Composer.Companion.Empty
                    if (isEmpty) {
                        // DialogsLambda6 id 15 clears the state to null when clicked.
                        remembered = DialogsLambda6(state, 15.toByte())
                        p1.updateRememberedValue(remembered)
                    }
                    TextButton(remembered as Function0<Unit>, null, false, null, null, null, `lambda$262145184`, p1, 805306374, 510)
                } else {
                    p1.skipToGroupEnd()
                }
            }
        }
        return Unit
    }
}
