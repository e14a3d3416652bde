package it.zalnodor.claudioread.ui

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater

// classId 0 renders the licenses page, any other value the service picker.
class AboutPickerLambda9(private val function: Function1<Any, Unit>, extra: Int, private val classId: Byte) : Function2<GapComposer, Int, Unit> {
    override fun invoke(p1: GapComposer, p2: Int) {
        when (classId.toInt()) {
            // Both pages receive the same callback; negative classId values also fall through to
            // ServicePicker.
            0 -> LicensesPage(function, p1, Updater.updateChangedFlags(7))
            else -> ServicePicker(function, p1, Updater.updateChangedFlags(1))
        }
    }

}
