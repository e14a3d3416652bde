/*
 * Returns a copy of the given Settings with $isTouchRich placed in one of the four boolean
 * arguments of Settings.copy$default. classId picks the position, and each branch passes its own
 * closing integer.
 */
package it.zalnodor.claudioread.ui

import it.zalnodor.claudioread.data.Settings

class `DialogsKt$$ExternalSyntheticLambda36`(
    // Selects which boolean setting is replaced.
    @JvmField val classId: Byte,
    @JvmField val `$isTouchRich`: Boolean
) : Function1<Settings, Settings> {
    override fun invoke(settings: Settings): Settings {
        var value: Settings
        when (classId.toInt()) {
            0 -> {
                value = Settings.`copy$default`(
                    settings, null, 0.0f, false, false, `$isTouchRich`, false, 0, 0, null, 495
                )
            }

            1 -> {
                value = Settings.`copy$default`(
                    settings, null, 0.0f, false, `$isTouchRich`, false, false, 0, 0, null, 503
                )
            }

            2 -> {
                // Branch 2 fills the first boolean slot, branch 1 the second and branch 0 the
                // third.
                value = Settings.`copy$default`(
                    settings, null, 0.0f, `$isTouchRich`, false, false, false, 0, 0, null, 507
                )
            }

            else -> {
                // Any classId other than 0, 1 or 2 lands here and fills the fourth boolean slot.
                value = Settings.`copy$default`(
                    settings, null, 0.0f, false, false, false, `$isTouchRich`, 0, 0, null, 479
                )
            }
        }
        return value
    }
}
