/*
 * Maps a Settings to a copy whose float argument is derived from $scale.
 */
package it.zalnodor.claudioread.ui

import it.zalnodor.claudioread.data.Settings
import kotlin.math.roundToInt

class `DialogsKt$$ExternalSyntheticLambda40`(
    @JvmField val `$scale`: Float
) : Function1<Settings, Settings> {
    override fun invoke(settings: Settings): Settings {
        // Snap the scale to steps of 0.05.
        val scaleResult = (`$scale` * 20.0f).roundToInt() / 20.0f
        // For example, 1.234 times 20 is 24.68, which rounds to 25, and 25 divided by 20 gives
        // 1.25.
        return Settings.`copy$default`(settings, null, scaleResult, false, false, false, false, 0, 0, null, 509)
    }
}
