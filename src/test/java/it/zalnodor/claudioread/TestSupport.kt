package it.zalnodor.claudioread

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import androidx.work.impl.WorkManagerImpl
import it.zalnodor.claudioread.update.SiteUpdater
import okhttp3.OkHttpClient

/** Waits until a node with [text] (a substring) is in the tree. */
fun ComposeTestRule.waitForText(text: String, timeoutMs: Long = 10_000) {
    try {
        waitUntil(timeoutMs) { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }
    } catch (e: Throwable) {
        println(onRoot().printToString())
        throw e
    }
}

/**
 * The app as on a fresh install. Robolectric makes a new App for each test but keeps, in the same
 * process, SharedPreferences, the database file and the static singletons that hold the first App
 * (the ViewModel factory, WorkManager): they are cleared and the app is started again.
 */
fun freshApp(): App {
    for ((owner, field) in listOf(
        ViewModelProvider.AndroidViewModelFactory::class.java to "_instance",
        WorkManagerImpl::class.java to "sDefaultInstance",
        WorkManagerImpl::class.java to "sDelegatedInstance",
    )) owner.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
    val app = ApplicationProvider.getApplicationContext<App>()
    for (name in listOf("account", "settings")) app.getSharedPreferences(name, 0).edit().clear().commit()
    app.db.close()
    app.deleteDatabase("reader.db")
    app.onCreate()
    // The silent update check on resume asks this machine (a closed port), never the real host.
    app.updater = SiteUpdater(app, OkHttpClient(), "http://127.0.0.1:1/app/latest.json")
    return app
}
