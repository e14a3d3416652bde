/*
 * Renders one string in a way chosen by the kind byte: plain text, a 13 sp text, the login_server
 * resource formatted with the string, or the string lowercased with a fixed domain suffix; other
 * kinds pass it to CommonKt's DayHeader, Thumbnail, Section or Label. Branches that draw text
 * themselves check the changed flags and skip when nothing needs recomposing. The delegating
 * branches ignore the incoming flags and leave skipping to the callee.
 */
package it.zalnodor.claudioread.ui

import androidx.compose.material3.TextKt
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import it.zalnodor.claudioread.R
import java.util.Locale
import kotlin.ExceptionsKt

/**
 * Composable content built from a single string; [kind] selects how [text] is shown.
 */
class StringComposableLambda(
    @JvmField val text: String,
    @JvmField val kind: Byte,
) : Function2<Any?, Any?, Any?> {

    /**
     * The tag argument is discarded; only text and kind are kept.
     */
    constructor(text: String, tag: Int, kind: Byte) : this(text, kind)

    /**
     * composerObject must be a GapComposer. Each branch returns Unit, and text is never null, so
     * every branch has a value to show.
     */
    override fun invoke(composerObject: Any?, flags: Any?): Any? {
        when (kind.toInt()) {
            0 -> {
                val composer = composerObject as GapComposer
                val changed = flags as Int
                // Bit 0 and whether the two low bits equal 2 decide whether the text is emitted
                // again or the previous output is kept.
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    TextKt.Text_Nvy7gAk(
                        text, null, 0L, 0L, null, null, 0L, 0L, 0, false, 0, 0, null, composer, 0, 0,
                        262142,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            1 -> {
                val composer = composerObject as GapComposer
                // Delegating branches pass fixed flags rather than the incoming ones, so the
                // callee does its own change check.
                CommonKt.DayHeader(text, composer, Updater.updateChangedFlags(1))
                return Unit
            }
            2 -> {
                val composer = composerObject as GapComposer
                // Kinds 2 and 3 behave the same and both show a Thumbnail for the string.
                CommonKt.Thumbnail(text, composer, Updater.updateChangedFlags(1))
                return Unit
            }
            3 -> {
                val composer = composerObject as GapComposer
                CommonKt.Thumbnail(text, composer, Updater.updateChangedFlags(1))
                return Unit
            }
            4 -> {
                val composer = composerObject as GapComposer
                CommonKt.Section(text, composer, Updater.updateChangedFlags(1))
                return Unit
            }
            5 -> {
                val composer = composerObject as GapComposer
                CommonKt.Label(text, composer, Updater.updateChangedFlags(1))
                return Unit
            }
            6 -> {
                val composer = composerObject as GapComposer
                val changed = flags as Int
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // Same as kind 0 but with a 13 sp font size.
                    val sp = ExceptionsKt.getSp(13)
                    TextKt.Text_Nvy7gAk(
                        text, null, 0L, sp, null, null, 0L, 0L, 0, false, 1, 0, null, composer,
                        24576, 24576, 245742,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            7 -> {
                val composer = composerObject as GapComposer
                val changed = flags as Int
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    TextKt.Text_Nvy7gAk(
                        ExceptionsKt.stringResource(R.string.login_server, arrayOf<Any>(text), composer),
                        null, 0L, 0L, null, null, 0L, 0L, 0, false, 0, 0, null, composer, 0, 0,
                        262142,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            8 -> {
                val composer = composerObject as GapComposer
                val changed = flags as Int
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // Locale.ROOT keeps the result the same on every device locale, for example on
                    // Turkish devices where "I" would otherwise lowercase to a dotless i; "News"
                    // becomes "news.example.com".
                    val lowerCase = text.lowercase(Locale.ROOT)
                    TextKt.Text_Nvy7gAk(
                        lowerCase + ".example.com", null, 0L, 0L, null, null, 0L, 0L, 0, false, 0, 0,
                        null, composer, 0, 0, 262142,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            9 -> {
                // Kind 9 and every kind above 9 or below 0 show the string as plain text, just
                // like kind 0.
                val composer = composerObject as GapComposer
                val changed = flags as Int
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    TextKt.Text_Nvy7gAk(
                        text, null, 0L, 0L, null, null, 0L, 0L, 0, false, 0, 0, null, composer, 0, 0,
                        262142,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            else -> {
                val composer = composerObject as GapComposer
                val changed = flags as Int
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    TextKt.Text_Nvy7gAk(
                        text, null, 0L, 0L, null, null, 0L, 0L, 0, false, 0, 0, null, composer, 0, 0,
                        262142,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
        }
    }
}
