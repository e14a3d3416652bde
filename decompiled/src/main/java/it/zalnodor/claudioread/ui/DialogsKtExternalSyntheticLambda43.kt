/*
 * Emits either CommonKt.Toggle or SegmentedButtonDefaults.Icon, picked by classId, passing the
 * stored target, checked and content.
 */
package it.zalnodor.claudioread.ui

import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater

class `DialogsKt$$ExternalSyntheticLambda43`(
    @JvmField val target: Any?,
    @JvmField val checked: Boolean,
    @JvmField val content: Function<*>,
    unused: Int,
    // Selects which of the merged lambda bodies runs.
    @JvmField val classId: Byte
) : Function2<Any?, Any?, Any?> {
    override fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        when (classId) {
            0.toByte() -> {
                // Branch 0 needs target to be a String and content a one-argument function; any
                // other classId needs a SegmentedButtonDefaults and a two-argument function, or
                // the casts throw.
                val s = target as String
                val function1 = content as Function1<*, *>
                val composer = composerArg as GapComposer
                CommonKt.Toggle(s, checked, function1, composer, Updater.updateChangedFlags(1))
            }

            else -> {
                val defaults = target as SegmentedButtonDefaults
                val function1 = content as Function2<*, *, *>
                val composer = composerArg as GapComposer
                // changedArg is never read in either branch; fixed flags come from
                // updateChangedFlags.
                defaults.Icon(checked, function1, composer, Updater.updateChangedFlags(3073))
            }
        }
        return Unit
    }
}
