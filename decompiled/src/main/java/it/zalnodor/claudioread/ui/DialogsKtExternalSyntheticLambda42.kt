/*
 * Emits one of three composables, picked by classId, each given text and action. The first
 * constructor always yields branch 0, which calls CommonKt.Action. The second takes classId from
 * its caller: 1 selects one TextButton and any other value selects the other. Both TextButton
 * branches build a remembered label from text and differ only in the key and the index passed to
 * UpdateDialogKt$$ExternalSyntheticLambda11.
 */
package it.zalnodor.claudioread.ui

import androidx.compose.material3.MenuKt
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.Expect_jvmKt

class `DialogsKt$$ExternalSyntheticLambda42` : Function2<Any?, Any?, Any?> {
    // Selects which of the merged lambda bodies runs.
    @JvmField val classId: Byte
    @JvmField val text: String
    @JvmField val action: Function0<*>

    /**
     * The Int argument is ignored, and classId is fixed at 0.
     */
    constructor(text: String, action: Function0<*>, unused: Int) {
        classId = 0
        this.text = text
        this.action = action
    }

    constructor(action: Function0<*>, text: String, classId: Byte) {
        this.classId = classId
        this.action = action
        this.text = text
    }

    override fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        val composer = composerArg as GapComposer
        when (classId.toInt()) {
            // changedArg is not read here; updateChangedFlags(1) supplies the flags instead.
            0 -> CommonKt.Action(text, action, composer, Updater.updateChangedFlags(1))
            1 -> {
                val changed = changedArg as Int
                // The second argument is false only when the low two bits of changed equal 2;
                // otherwise the label and button are emitted.
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    val label = Expect_jvmKt.rememberComposableLambda(
                        -794841791,
                        `UpdateDialogKt$$ExternalSyntheticLambda11`(text, 0.toByte()), composer
                    )
                    MenuKt.TextButton(action, null, false, null, null, null, label, composer, 805306368, 510)
                } else {
                    composer.skipToGroupEnd()
                }
            }

            else -> {
                val changed = changedArg as Int
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    val label = Expect_jvmKt.rememberComposableLambda(
                        -1335271297,
                        `UpdateDialogKt$$ExternalSyntheticLambda11`(text, 1.toByte()), composer
                    )
                    MenuKt.TextButton(action, null, false, null, null, null, label, composer, 805306368, 510)
                } else {
                    composer.skipToGroupEnd()
                }
            }
        }
        return Unit
    }
}
