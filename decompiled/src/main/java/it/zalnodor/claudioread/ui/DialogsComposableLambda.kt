/*
 * Emits one of four pieces of Compose UI from one Function2 object, chosen by the kind byte fixed
 * at construction: a column with two text fields, a scrollable row of filter chips and an optional
 * message; a box that reports its layout coordinates and shows a context menu; a swipe row handed
 * to CommonKt.SwipeRow; or a text button whose click runs MainScreenClickLambda. The five untyped
 * slots hold the captured values, and each branch casts them back, so the constructor used must
 * fill the slots in the order that branch expects. Callbacks are kept in the composer's remembered
 * slots, so the same instance survives recomposition until a checked input changes.
 */
package it.zalnodor.claudioread.ui

import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.`Arrangement$$ExternalSyntheticLambda0`
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.contextmenu.provider.BasicTextContextMenuProvider
import androidx.compose.material3.ChipKt
import androidx.compose.material3.MenuKt
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.runtime.internal.Expect_jvmKt
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.RulerKt
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.node.LayoutNode
import androidx.work.`OperationKt$$ExternalSyntheticLambda0`
import it.zalnodor.claudioread.data.Feed
import kotlin.ExceptionsKt
import kotlin.text.`Regex$$ExternalSyntheticLambda0`
import kotlinx.coroutines.CoroutineScope

/**
 * Composable content shared by several screens; [kind] selects which content is emitted:
 * 0 = text fields with option chips, 1 = box with a context menu, 2 = swipe row, 3 = text button.
 */
class DialogsComposableLambda private constructor(
    @JvmField val kind: Byte,
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val fourth: Any?,
    @JvmField val fifth: Any?,
) : Function2<Any?, Any?, Any?> {

    /**
     * Builds kind 2. The tag argument is not stored; the two callbacks, two vectors and the
     * content lambda land in slots one to five in that order.
     */
    constructor(
        function: Function0<*>,
        function1: Function0<*>,
        vector: ImageVector,
        vector1: ImageVector,
        impl: ComposableLambdaImpl,
        tag: Int,
    ) : this(2.toByte(), function, function1, vector, vector1, impl)

    /**
     * Takes the kind explicitly, so the slots must match that branch's casts: kind 0 needs an
     * ArrayList of strings, the URL, choice and message states and a Palette; kind 1 needs a
     * Modifier, a state, the content lambda, a BasicTextContextMenuProvider and a dismiss
     * callback.
     */
    constructor(
        first: Any?,
        state: MutableState<*>,
        third: Any?,
        fourth: Any?,
        fifth: Any?,
        kind: Byte,
    ) : this(kind, first, state, third, fourth, fifth)

    /**
     * Builds kind 3, but stores state in the second slot and model in the third, which is the
     * order the final branch reads them back in.
     */
    constructor(
        scope: CoroutineScope,
        model: MainViewModel,
        feed: Feed,
        state: MutableState<*>,
        snackbarHostState: SnackbarHostState,
    ) : this(3.toByte(), scope, state, model, feed, snackbarHostState)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(composerObject: Any?, flags: Any?): Any? {
        val setModifier = ComposeUiNode.Companion.SetModifier
        val setCompositeKeyHash = ComposeUiNode.Companion.SetCompositeKeyHash
        val setResolvedCompositionLocals = ComposeUiNode.Companion.SetResolvedCompositionLocals
        val setMeasurePolicy = ComposeUiNode.Companion.SetMeasurePolicy
        val nodeConstructor = LayoutNode.Constructor
        val empty = Composer.Companion.Empty
        // Any kind other than 0, 1 or 2, including a negative byte, reaches the last branch and
        // shows the text button.
        when (kind.toInt()) {
            0 -> {
                val list = first as ArrayList<*>
                val urlState = second as MutableState<String>
                val choiceState = third as MutableState<String>
                val messageState = fourth as MutableState<String?>
                val palette = fifth as Palette
                val composer = composerObject as GapComposer
                val changed = flags as Int
                // Bit 0 and whether the two low bits equal 2 go to shouldExecute; when it
                // declines, skipToGroupEnd keeps the previous output and none of the content below
                // runs.
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    val columnPolicy = ColumnKt.columnMeasurePolicy(
                        Arrangement.SpacedAligned(12.0f, `Arrangement$$ExternalSyntheticLambda0`(0.toByte())),
                        Alignment.Companion.Start,
                        composer,
                        6,
                    )
                    val keyHash = composer.compositeKeyHashCode.hashCode()
                    val localMap = composer.currentCompositionLocalScope()
                    val companion = Modifier.Companion
                    val modifier = AbsoluteAlignment.materializeModifier(composer, companion)
                    // Opens the column node, which stays open until end(true) closes it after the
                    // message. The node is created on first insertion and reused afterwards, then
                    // it gets its measure policy, composition locals, key hash and modifier.
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(nodeConstructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, columnPolicy, setMeasurePolicy)
                    Updater.set_impl(composer, localMap, setResolvedCompositionLocals)
                    Updater.set_impl(composer, keyHash, setCompositeKeyHash)
                    Updater.reconcile_impl(composer)
                    Updater.set_impl(composer, modifier, setModifier)
                    val url = urlState.value
                    val options = KeyboardOptions(5, 0, 123)
                    val fillWidth = SizeKt.FillWholeMaxWidth
                    // Built only while the slot is still empty, so one StateUpdateLambda over
                    // urlState serves every recomposition; nothing checks whether urlState itself
                    // changed.
                    var onUrlChange = composer.rememberedValue()
                    if (onUrlChange === empty) {
                        onUrlChange = StateUpdateLambda(urlState, 7.toByte())
                        composer.updateRememberedValue(onUrlChange)
                    }
                    MenuKt.OutlinedTextField(
                        url, onUrlChange as Function1<String, Unit>, fillWidth, false, null,
                        CommonKt.`_lambda$_1463615193`, null, null, options, null, true, 0, 0, null, null,
                        composer, 1573296, 12779520, 8224696,
                    )
                    val choice = choiceState.value
                    // Cached once in the same way as the URL callback, over choiceState.
                    var onChoiceChange = composer.rememberedValue()
                    if (onChoiceChange === empty) {
                        onChoiceChange = StateUpdateLambda(choiceState, 8.toByte())
                        composer.updateRememberedValue(onChoiceChange)
                    }
                    MenuKt.OutlinedTextField(
                        choice, onChoiceChange as Function1<String, Unit>, fillWidth, false, null,
                        CommonKt.`_lambda$_1235831074`, null, null, null, null, true, 0, 0, null, null, composer,
                        1573296, 12582912, 8257464,
                    )
                    // The chip row appears only when the list has entries. Each branch opens its
                    // own replace group with a different key and closes it, so the group structure
                    // stays balanced either way.
                    if (!list.isEmpty()) {
                        composer.startReplaceGroup(-1721427027)
                        // Adds a scroll modifier with a remembered scroll state, so the row can
                        // scroll when the chips do not fit.
                        val rowModifier = ImageKt.`scroll$default`(
                            companion,
                            ImageKt.rememberScrollState(composer),
                            false,
                        )
                        val rowPolicy = RowKt.rowMeasurePolicy(
                            Arrangement.SpacedAligned(6.0f, `Arrangement$$ExternalSyntheticLambda0`(0.toByte())),
                            Alignment.Companion.Top,
                            composer,
                            6,
                        )
                        val rowKeyHash = composer.compositeKeyHashCode.hashCode()
                        val rowLocalMap = composer.currentCompositionLocalScope()
                        val rowMaterialized = AbsoluteAlignment.materializeModifier(composer, rowModifier)
                        composer.startReusableNode()
                        if (composer.inserting) {
                            composer.createNode(nodeConstructor)
                        } else {
                            composer.useNode()
                        }
                        Updater.set_impl(composer, rowPolicy, setMeasurePolicy)
                        Updater.set_impl(composer, rowLocalMap, setResolvedCompositionLocals)
                        // Writes the row's key hash. As for the column, this happens after the
                        // node has been created or reused.
                        `OperationKt$$ExternalSyntheticLambda0`.m(rowKeyHash, composer, setCompositeKeyHash, composer)
                        Updater.set_impl(composer, rowMaterialized, setModifier)
                        // Wraps the chip loop in its own group, closed right after the loop.
                        composer.startReplaceGroup(-504588854)
                        val size = list.size
                        var i = 0
                        // Walks the list by index. An entry that is not a String throws
                        // ClassCastException at the cast below.
                        while (i < size) {
                            val item = list[i]
                            i++
                            val option = item as String
                            // Compared against the current choice on each pass, so text typed into
                            // the second field selects a matching chip: options ["a", "b"] with
                            // choice "b" mark only the second chip as selected.
                            val selected = choiceState.value == option
                            // The click callback captures the option, so it is rebuilt whenever
                            // the option at this position differs from the last composition;
                            // otherwise the remembered one is reused.
                            val optionChanged = composer.changed(option)
                            var onClick = composer.rememberedValue()
                            if (optionChanged || onClick === empty) {
                                onClick = `Regex$$ExternalSyntheticLambda0`(option, choiceState, 2.toByte())
                                composer.updateRememberedValue(onClick)
                            }
                            ChipKt.FilterChip(
                                selected, onClick as Function0<Unit>,
                                Expect_jvmKt.rememberComposableLambda(
                                    -262391671,
                                    StringComposableLambda(option, 0.toByte()),
                                    composer,
                                ),
                                null, false, null, null, null, null, composer, 384,
                            )
                        }
                        // Closes, in reverse order of opening, the loop group, the row node and
                        // the row's replace group.
                        composer.end(false)
                        composer.end(true)
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(-1721050315)
                        composer.end(false)
                    }
                    // The message is shown in the palette's accent color at 14 sp only when it is
                    // non-null. Null and non-null use different group keys, and the shared
                    // end(false) below closes whichever group was opened.
                    val message = messageState.value
                    if (message == null) {
                        composer.startReplaceGroup(-1721024710)
                    } else {
                        composer.startReplaceGroup(-1721024709)
                        TextKt.Text_Nvy7gAk(
                            message, null, palette.accent, ExceptionsKt.getSp(14), null, null, 0L,
                            0L, 0, false, 0, 0, null, composer, 24576, 0, 262122,
                        )
                    }
                    composer.end(false)
                    // Closes the column node opened before the text fields.
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            1 -> {
                val modifier = first as Modifier
                val positionState = second as MutableState<*>
                val content = third as ComposableLambdaImpl
                val menuProvider = fourth as BasicTextContextMenuProvider
                val onDismiss = fifth as Function0<Unit>
                val composer = composerObject as GapComposer
                val changed = flags as Int
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // Cached once over positionState and attached with onGloballyPositioned, so it
                    // receives the box's coordinates whenever layout places the box.
                    var onPositioned = composer.rememberedValue()
                    if (onPositioned === empty) {
                        onPositioned = StateUpdateLambda(positionState, 4.toByte())
                        composer.updateRememberedValue(onPositioned)
                    }
                    val positionedModifier = RulerKt.onGloballyPositioned(
                        modifier,
                        onPositioned as Function1<LayoutCoordinates, Unit>,
                    )
                    // Top-start alignment; true makes the box pass its minimum constraints on to
                    // its children.
                    val boxPolicy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Companion.TopStart, true)
                    val keyHash = composer.compositeKeyHashCode.hashCode()
                    val localMap = composer.currentCompositionLocalScope()
                    val materialized = AbsoluteAlignment.materializeModifier(composer, positionedModifier)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(nodeConstructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, boxPolicy, setMeasurePolicy)
                    Updater.set_impl(composer, localMap, setResolvedCompositionLocals)
                    Updater.set_impl(composer, keyHash, setCompositeKeyHash)
                    Updater.reconcile_impl(composer)
                    Updater.set_impl(composer, materialized, setModifier)
                    // The content is emitted before the context menu inside the same box, with
                    // flags 0. The menu's dismiss goes to onDismiss.
                    content.invoke(composer, 0)
                    menuProvider.ContextMenu(onDismiss, composer, 6)
                    // Closes the box node.
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            2 -> {
                val function = first as Function0<Unit>
                val function1 = second as Function0<Unit>
                val vector = third as ImageVector
                val vector1 = fourth as ImageVector
                val impl = fifth as ComposableLambdaImpl
                val composer = composerObject as GapComposer
                // No skip check here: the incoming flags are ignored, and SwipeRow gets fixed
                // flags and makes its own decision.
                CommonKt.SwipeRow(
                    function, function1, vector, vector1, impl, composer,
                    Updater.updateChangedFlags(24577),
                )
                return Unit
            }
            else -> {
                val scope = first as CoroutineScope
                val model = third as MainViewModel
                val feed = fourth as Feed
                val state = second as MutableState<*>
                val snackbarHostState = fifth as SnackbarHostState
                val composer = composerObject as GapComposer
                val changed = flags as Int
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // The click callback is rebuilt when the scope, model or feed instance
                    // changes. state and snackbarHostState are not compared, so a change in them
                    // alone keeps the cached callback.
                    val capturesChanged = composer.changedInstance(scope) or composer.changedInstance(model) or
                        composer.changedInstance(feed)
                    var onClick = composer.rememberedValue()
                    if (capturesChanged || onClick === empty) {
                        onClick = MainScreenClickLambda(scope, state, model, feed, snackbarHostState, 0.toByte())
                        composer.updateRememberedValue(onClick)
                    }
                    // The button's label comes from a composable kept in CommonKt. The button
                    // fires the remembered click callback.
                    MenuKt.TextButton(
                        onClick as Function0<Unit>, null, false, null, null, null, CommonKt.`_lambda$_1141724002`,
                        composer, 805306368, 510,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
        }
    }
}
