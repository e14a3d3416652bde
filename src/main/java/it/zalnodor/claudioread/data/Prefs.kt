/*
 * Keeps reader settings and account credentials in two private SharedPreferences files and exposes
 * each as a StateFlow. Both flows are read from disk once, at construction. update and saveAccount
 * write to disk first and then publish the new value, so only changes made through them reach
 * collectors. lastSyncSec reads the account file directly and has no flow.
 */
package it.zalnodor.claudioread.data

import android.content.Context
import androidx.core.content.edit
import it.zalnodor.claudioread.App
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class Prefs(app: App) {
    private val settingsPrefs = app.getSharedPreferences("settings", Context.MODE_PRIVATE)
    private val accountPrefs = app.getSharedPreferences("account", Context.MODE_PRIVATE)

    private val _settings = MutableStateFlow(
        Settings(
            theme = settingsPrefs.getString("theme", null)?.let { n -> ThemeMode.entries.find { it.name == n } } ?: ThemeMode.SYSTEM,
            textScale = settingsPrefs.getFloat("text_scale", 1.0f),
            serif = settingsPrefs.getBoolean("serif", false),
            oldestFirst = settingsPrefs.getBoolean("oldest_first", false),
            markReadOnOpen = settingsPrefs.getBoolean("mark_read_on_open", true),
            showImages = settingsPrefs.getBoolean("show_images", true),
            syncMinutes = settingsPrefs.getInt("sync_minutes", 30),
            keepDays = settingsPrefs.getInt("keep_days", 30),
            filter = settingsPrefs.getString("filter", null)?.let { n -> Filter.entries.find { it.name == n } } ?: Filter.UNREAD,
        ),
    )
    val settings: StateFlow<Settings> = _settings

    /**
     * Yields null unless endpoint, user and token are all stored; a missing service alone falls
     * back to FRESHRSS.
     */
    private val _account = MutableStateFlow(
        accountPrefs.getString("endpoint", null)?.let { endpoint ->
            accountPrefs.getString("user", null)?.let { user ->
                accountPrefs.getString("token", null)?.let { token ->
                    val service = accountPrefs.getString("service", null)?.let { s ->
                        Service.entries.find { it.name == s }
                    } ?: Service.FRESHRSS
                    Account(
                        service = service,
                        endpoint = endpoint,
                        user = user,
                        token = token,
                    )
                }
            }
        },
    )
    val account: StateFlow<Account?> = _account

    /**
     * Every field is rewritten, not just the changed ones; the edit defaults to an asynchronous
     * apply.
     */
    fun update(fn: (Settings) -> Settings) {
        val v = fn(_settings.value)
        settingsPrefs.edit {
            putString("theme", v.theme.name)
            putFloat("text_scale", v.textScale)
            putBoolean("serif", v.serif)
            putBoolean("oldest_first", v.oldestFirst)
            putBoolean("mark_read_on_open", v.markReadOnOpen)
            putBoolean("show_images", v.showImages)
            putInt("sync_minutes", v.syncMinutes)
            putInt("keep_days", v.keepDays)
            putString("filter", v.filter.name)
        }
        _settings.value = v
    }

    fun saveAccount(account: Account?) {
        accountPrefs.edit {
            // Clearing first lets a null account erase stored credentials, and it also drops
            // last_sync, so lastSyncSec reads 0 afterwards.
            clear()
            account?.let {
                putString("service", it.service.name)
                putString("endpoint", it.endpoint)
                putString("user", it.user)
                putString("token", it.token)
            }
        }
        _account.value = account
    }

    /**
     * Returns 0 until a value has been stored, and after saveAccount has run.
     */
    var lastSyncSec: Long
        get() = accountPrefs.getLong("last_sync", 0)
        set(value) = accountPrefs.edit { putLong("last_sync", value) }
}
