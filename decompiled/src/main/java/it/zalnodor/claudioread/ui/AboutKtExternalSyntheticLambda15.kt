/*
 * Holds three arguments and re-invokes one of two composables with them, chosen by classId,
 * passing the composer from the first invoke parameter.
 */
package it.zalnodor.claudioread.ui

import androidx.compose.foundation.contextmenu.ContextMenuColors
import androidx.compose.foundation.contextmenu.ContextMenuColumnBuilder
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier

// Shared restart lambda: classId 0 recomposes LinkRow, any other value ContextMenuColumnBuilder.
class AboutKtExternalSyntheticLambda15(
    val first: Any?,
    val second: Any?,
    val function: Function<*>,
    flag: Int,
    rememberedIndex: Int,
    val classId: Byte
) : Function2<Any?, Any?, Unit> {
    /**
     * The Int is narrowed to a Byte, so values outside -128..127 wrap (200 becomes -56), and
     * invoke passes that wrapped value widened back with toInt.
     */
    val rememberedIndex: Byte = rememberedIndex.toByte()

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?) {
        // A non-GapComposer first argument throws ClassCastException; the second argument is never
        // read.
        val composer = p1 as GapComposer
        when (classId) {
            // Each cast must match the branch, or the call fails at runtime.
            0.toByte() ->
                LinkRow(first as String, second as String, function as Function0<Unit>, composer, Updater.updateChangedFlags(1), rememberedIndex.toInt())
            else ->
                ContextMenuColumnBuilder(first as Modifier, second as ContextMenuColors, function as Function1<Any?, Unit>, composer, Updater.updateChangedFlags(1), rememberedIndex.toInt())
        }
    }
}
