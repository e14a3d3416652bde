/*
 * Builds the app-wide singletons at startup: database, preferences, and one OkHttp client that
 * both the sync repository and the site updater share. Other code reaches them through the
 * lateinit fields, so they must not be read before onCreate has run. It also gives WorkManager a
 * default configuration and turns failures into user-facing messages.
 */
package it.zalnodor.claudioread

import android.app.Application
import androidx.work.Configuration
import it.zalnodor.claudioread.data.Db
import it.zalnodor.claudioread.data.Prefs
import it.zalnodor.claudioread.net.ApiError
import it.zalnodor.claudioread.net.ApiException
import it.zalnodor.claudioread.sync.SyncWorker
import it.zalnodor.claudioread.update.SiteUpdater
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

class App : Application(), Configuration.Provider {
    lateinit var db: Db
    lateinit var prefs: Prefs
    lateinit var sync: SyncRepository
    lateinit var updater: SiteUpdater

    override fun onCreate() {
        super.onCreate()
        db = Db(this)
        prefs = Prefs(this)
        // A single client instance, so sync and update checks use the same 20 s connect and 60 s
        // read timeouts.
        val http = OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build()
        sync = SyncRepository(db, prefs, http)
        updater = SiteUpdater(applicationContext, http)
        // Re-arma l'aggiornamento periodico in background se c'è già un account.
        if (prefs.account.value != null) {
            SyncWorker.schedule(this, prefs.settings.value.syncMinutes)
        }
    }

    /**
     * A plain default builder with no custom worker factory or executor.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    /** The message shown for a failed sign-in, sync or action. */
    fun errorMessage(e: Exception): String = when ((e as? ApiException)?.error) {
        // Any exception other than ApiException shows its own message, or its class's simple name
        // when the message is null.
        null -> e.message ?: e.javaClass.simpleName
        ApiError.NOT_SIGNED_IN -> getString(R.string.error_not_signed_in)
        ApiError.BAD_CREDENTIALS -> getString(R.string.error_bad_credentials)
        ApiError.SESSION_EXPIRED -> getString(R.string.error_session_expired)
        ApiError.FORBIDDEN -> getString(R.string.error_forbidden)
        ApiError.NOT_FOUND -> getString(R.string.error_not_found)
        ApiError.API_DISABLED -> getString(R.string.error_api_disabled)
        ApiError.SERVER -> getString(R.string.error_server, e.code)
        // A null detail fills the placeholder with an empty string.
        ApiError.UNREACHABLE -> getString(R.string.error_unreachable, e.detail.orEmpty())
        ApiError.BAD_LOGIN_RESPONSE -> getString(R.string.error_bad_login_response)
        ApiError.BAD_ADDRESS -> getString(R.string.error_bad_address)
        ApiError.FEED_NOT_FOUND -> getString(R.string.error_feed_not_found)
        ApiError.BAD_OPML -> getString(R.string.error_bad_opml)
    }
}
