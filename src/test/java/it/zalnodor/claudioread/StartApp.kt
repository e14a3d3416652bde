package it.zalnodor.claudioread

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import it.zalnodor.claudioread.update.SiteUpdater
import okhttp3.OkHttpClient
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README): runs App and MainActivity in Robolectric as Android starts them, waits
 * for the first screen, prints its texts and writes target/screen.png. Not a test: the test command
 * does not run it.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule val compose = composeRule()

    @Test fun start() {
        val app = ApplicationProvider.getApplicationContext<App>()
        // The silent update check on resume goes to this machine, not to the real site.
        app.updater = SiteUpdater(app, OkHttpClient(), "http://127.0.0.1:9/app/latest.json")
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.waitForIdle()
        val texts = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes().flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
        println("--- screen texts ---")
        texts.forEach(::println)
        scenario.onActivity { activity ->
            val root = activity.window.decorView
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("--- wrote target/screen.png (${root.width}x${root.height}) ---")
        }
    }
}
