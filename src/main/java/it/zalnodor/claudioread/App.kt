package it.zalnodor.claudioread

import android.app.Application
import it.zalnodor.claudioread.data.Db
import it.zalnodor.claudioread.data.Prefs
import it.zalnodor.claudioread.update.SiteUpdater
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

class App : Application() {
    lateinit var db: Db
    lateinit var prefs: Prefs
    lateinit var sync: SyncRepository
    lateinit var updater: SiteUpdater

    override fun onCreate() {
        super.onCreate()
        db = Db(this)
        prefs = Prefs(this)
        // Sync and updater share this one client, so a 20 s connect and 60 s read timeout apply to
        // both.
        val http = OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build()
        sync = SyncRepository(db, prefs, http)
        updater = SiteUpdater(applicationContext, http)
        // Re-arma l'aggiornamento periodico in background se c'è già un account.
        if (prefs.account.value != null) {
            AutoSync.schedule(this, prefs.settings.value.syncMinutes)
        }
    }
}
