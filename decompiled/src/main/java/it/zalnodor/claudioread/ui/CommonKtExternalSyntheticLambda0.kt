/*
 * Packages one of two composable calls as a two-argument function that takes a composer and a
 * change mask, so the call can be stored and run later. The tag set by the constructor decides
 * which call runs and how the stored values are cast back.
 */
package it.zalnodor.claudioread.ui

import androidx.compose.material3.SingleChoiceSegmentedButtonRow_uFdPcIQ
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.Modifier

/**
 * The constructor is private, so each public constructor pairs the tag with the matching type in
 * first, which invoke relies on when it casts.
 */
public class CommonKtExternalSyntheticLambda0 private constructor(
    public val classId: Byte,
    public val first: Any,
    public val second: Float,
    public val third: Modifier
) : Function2<Any?, Any?, Any?> {

    public constructor(label: String, tint: Float, modifier: Modifier, changed: Int) : this(
        classId = 0,
        first = label,
        second = tint,
        third = modifier
    )

    public constructor(modifier: Modifier, content: Float, segments: ComposableLambdaImpl, changed: Int) : this(
        classId = 1,
        first = segments,
        second = content,
        third = modifier
    )

    public override fun invoke(composerRaw: Any?, changedRaw: Any?): Any? {
        val composer = composerRaw as GapComposer
        val changed = changedRaw as Int
        // classId selects which composable this lambda renders
        when (this.classId) {
            0.toByte() -> FeedIcon_uFdPcIQ(this.first as String, this.second, this.third, composer, Updater.updateChangedFlags(49))
            else -> SingleChoiceSegmentedButtonRow_uFdPcIQ(this.third, this.second, this.first as ComposableLambdaImpl, composer, Updater.updateChangedFlags(391))
        }
        // Returning Unit satisfies the Any? result of Function2, since both composable calls run
        // only for their effect.
        return Unit
    }
}
