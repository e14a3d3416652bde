/*
 * Wraps a composable call: invoking it with a composer renders LicenseText for the stored
 * licenseId.
 */
package it.zalnodor.claudioread.ui

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater

class AboutContentLambda7(private val licenseId: Int, extra: Int) : Function2<GapComposer, Int, Unit> {
    override fun invoke(p1: GapComposer, p2: Int) {
        LicenseText(licenseId, p1, Updater.updateChangedFlags(1))
    }

}
