package it.zalnodor.claudioread

import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.printToString
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.IdlingRegistry
import androidx.test.espresso.IdlingResource
import androidx.work.impl.WorkManagerImpl
import it.zalnodor.claudioread.update.SiteUpdater
import kotlinx.coroutines.test.StandardTestDispatcher
import okhttp3.OkHttpClient

/**
 * The compose rule, with the screen's coroutines run on the main thread, as on a device: whenever
 * the tests wait for idle, queued ones run and state changes are applied. Compose's tests run them
 * unconfined by default, so a flow that the app sets on an IO or WorkManager thread recomposed the
 * screen on that thread, racing the main thread, and an update could be lost.
 */
@OptIn(ExperimentalTestApi::class)
fun composeRule(): ComposeTestRule {
    val effects = StandardTestDispatcher()
    val registry = IdlingRegistry.getInstance()
    registry.unregister(*registry.resources.filter { it.name == "screen coroutines" }.toTypedArray())
    registry.register(object : IdlingResource {
        override fun getName() = "screen coroutines"
        override fun isIdleNow(): Boolean {
            effects.scheduler.runCurrent()
            Snapshot.sendApplyNotifications()
            return true
        }
        override fun registerIdleTransitionCallback(callback: IdlingResource.ResourceCallback?) {}
    })
    return createEmptyComposeRule(effects)
}

/**
 * Waits until [condition] holds, waiting for idle on each try: that runs the main looper and the
 * screen's queued coroutines. Compose's own wait does neither while compose is idle, so the view
 * model's coroutines would never resume there.
 */
fun ComposeTestRule.eventually(timeoutMs: Long = 10_000, condition: () -> Boolean) =
    waitUntil(timeoutMs) { waitForIdle(); condition() }

/** Waits until a node with [text] (a substring) is in the tree. */
fun ComposeTestRule.waitForText(text: String, timeoutMs: Long = 10_000) {
    try {
        eventually(timeoutMs) { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }
    } catch (e: Throwable) {
        println(onAllNodes(isRoot()).printToString())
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
    // Update checks go to this machine (nothing listens on port 9), never to the real site.
    app.updater = SiteUpdater(app, OkHttpClient(), "http://127.0.0.1:9/app/latest.json")
    return app
}
