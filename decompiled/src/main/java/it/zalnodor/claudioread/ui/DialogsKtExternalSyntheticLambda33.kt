/*
 * Draws, per classId, either a row of segmented buttons built from a list of label/value pairs or
 * one dropdown menu item for a FeedNode. The constructors store their arguments in the same shared
 * fields, so the types of those fields depend on the branch. invoke casts its scope, composer and
 * changed arguments and checks the changed flags. It then either emits content, with click
 * callbacks cached in the composer, or skips to the group end.
 */
package it.zalnodor.claudioread.ui

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AndroidMenu_androidKt
import androidx.compose.material3.MenuKt
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.ShapeDefaults
import androidx.compose.material3.ShapesKt
import androidx.compose.material3.SingleChoiceSegmentedButtonScopeWrapper
import androidx.compose.material3.tokens.ListTokens
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.`GapComposer$$ExternalSyntheticLambda0`
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.Expect_jvmKt
import androidx.compose.ui.graphics.ColorKt
import androidx.compose.ui.graphics.Shape
import androidx.sqlite.SQLite
import it.zalnodor.claudioread.data.FeedNode
import kotlin.text.`Regex$$ExternalSyntheticLambda0`

class `DialogsKt$$ExternalSyntheticLambda33` : Function3<Any?, Any?, Any?, Any?> {
    // Selects which of the merged lambda bodies runs: 0 = segmented options, 1 = feed menu item.
    @JvmField val classId: Byte
    /**
     * For branch 0 these hold the list of Pairs and the current value; for branch 1 they hold the
     * FeedNode and a MutableState.
     */
    @JvmField val items: Any?
    @JvmField val selected: Any?
    @JvmField val onSelect: Function1<*, *>

    constructor(list: List<*>, selected: Any?, onSelect: Function1<*, *>) {
        classId = 0
        items = list
        this.selected = selected
        this.onSelect = onSelect
    }

    constructor(onSelect: Function1<*, *>, node: FeedNode, state: MutableState<*>) {
        classId = 1
        this.onSelect = onSelect
        items = node
        selected = state
    }

    override fun invoke(scope: Any?, composerArg: Any?, changedArg: Any?): Any? {
        val empty = Composer.Empty
        when (classId) {
            0.toByte() -> {
                val list = items as List<*>
                val wrapper = scope as SingleChoiceSegmentedButtonScopeWrapper
                val composer = composerArg as GapComposer
                val changed = changedArg as Int
                // When the 6 bits of changed are clear, the composer is asked whether wrapper
                // changed, and 4 or 2 is added; for example, changed 0 with an unchanged wrapper
                // gives 2.
                val updatedBitmask =
                    if ((changed and 6) == 0) changed or (if (composer.changed(wrapper)) 4 else 2) else changed
                // The second argument is false only when the 0x13 bits equal 18, so it is true for
                // 2 and false for 18.
                if (composer.shouldExecute(updatedBitmask and 1, (updatedBitmask and 0x13) != 18)) {
                    var index = 0
                    for (item in list) {
                        val nextIndex = index + 1
                        // index turns negative only after wrapping past Int.MAX_VALUE; then
                        // SQLite.throwIndexOverflow is called, and a NullPointerException follows
                        // if it returns.
                        if (index < 0) {
                            SQLite.throwIndexOverflow()
                            throw NullPointerException()
                        }
                        // Each item must be a Pair whose first value is a String, or the casts
                        // throw; the second value is compared with selected by equality.
                        val pair = item as Pair<*, *>
                        val first = pair.first as String
                        val second = pair.second
                        val isSelected = second == selected
                        val changedOption = composer.changed(onSelect) or composer.changedInstance(second)
                        // Remembered slots are matched by call order, so each item uses its own
                        // slot; the callback is rebuilt only when onSelect or this value changed,
                        // or when the slot is still empty.
                        var onClick = composer.rememberedValue()
                        if (changedOption || onClick === empty) {
                            onClick = `Regex$$ExternalSyntheticLambda0`(onSelect, second, 3.toByte())
                            composer.updateRememberedValue(onClick)
                        }
                        val defaults = SegmentedButtonDefaults
                        val size = list.size
                        val value = ShapesKt.getValue(ListTokens.Shape, composer)
                        // The theme's list shape must be a RoundedCornerShape, or this cast
                        // throws.
                        val shape = value as RoundedCornerShape
                        var segmentShape: Shape = shape
                        // Only the outer segments keep rounded corners on their outer side.
                        if (size != 1) {
                            // With three options, index 0 keeps its start corners, index 2 keeps
                            // its end corners and index 1 becomes a rectangle.
                            segmentShape = if (index == 0) {
                                shape.copy(topEnd = ShapeDefaults.CornerNone, bottomEnd = ShapeDefaults.CornerNone)
                            } else if (index == size - 1) {
                                shape.copy(topStart = ShapeDefaults.CornerNone, bottomStart = ShapeDefaults.CornerNone)
                            } else {
                                ColorKt.RectangleShape
                            }
                        }
                        // The label is a remembered composable built from the pair's first string;
                        // only the 0xe bits of updatedBitmask are passed on.
                        MenuKt.SegmentedButton(
                            wrapper, isSelected, onClick as Function0<*>, segmentShape, null, false, null, null, null,
                            null,
                            Expect_jvmKt.rememberComposableLambda(
                                -1514975895,
                                `DialogsKt$$ExternalSyntheticLambda30`(first, 6.toByte()), composer
                            ), composer, updatedBitmask and 0xe
                        )
                        index = nextIndex
                    }
                } else {
                    composer.skipToGroupEnd()
                }
            }
            else -> {
                val node = items as FeedNode
                val state = selected as MutableState<*>
                val composer = composerArg as GapComposer
                val changed = changedArg as Int
                if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
                    // Only onSelect and node are compared; state is captured when the callback is
                    // first built.
                    val changedNode = composer.changed(onSelect) or composer.changedInstance(node)
                    var onClick = composer.rememberedValue()
                    if (changedNode || onClick === empty) {
                        onClick = `GapComposer$$ExternalSyntheticLambda0`(onSelect, node, state, 11.toByte())
                        composer.updateRememberedValue(onClick)
                    }
                    AndroidMenu_androidKt.DropdownMenuItem(onClick as Function0<*>, null, false, null, null, composer, 6)
                } else {
                    composer.skipToGroupEnd()
                }
            }
        }
        return Unit
    }
}
