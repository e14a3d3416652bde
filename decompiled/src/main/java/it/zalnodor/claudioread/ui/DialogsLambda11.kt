/*
 * Recomposes the settings dialog by calling SettingsDialog again with the settings, account and
 * callbacks captured at construction.
 */
package it.zalnodor.claudioread.ui

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater

import it.zalnodor.claudioread.data.Account
import it.zalnodor.claudioread.data.Settings

class `DialogsKt$$ExternalSyntheticLambda11`(
	@JvmField val settings: Settings,
	@JvmField val account: Account,
	@JvmField val onAccountSelected: Function1<Any?, Unit>,
	@JvmField val onDismiss: Function0<Unit>,
	@JvmField val onSave: Function0<Unit>,
	@JvmField val onSignOut: Function0<Unit>,
	@JvmField val onChangeService: Function0<Unit>,
	@JvmField val onLogin: Function0<Unit>,
	changedFlags: Int
) : Function2<Any?, Any?, Any> {

	override fun invoke(composerArg: Any?, flagsArg: Any?): Any {
		val composer = composerArg as GapComposer
		// Each call hands SettingsDialog the flags computed by updateChangedFlags(1).
		val updateChangedFlags = Updater.updateChangedFlags(1)
		// Arguments pass through in the order they were captured, followed by the composer and
		// flags.
		CommonKt.SettingsDialog(settings, account, onAccountSelected, onDismiss, onSave, onSignOut, onChangeService,
				onLogin, composer, updateChangedFlags)
		return Unit
	}
}
