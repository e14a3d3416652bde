/*
 * Drives the About screen of MainActivity under Robolectric, with the local account saved before
 * launch. It checks the version line and the description, opens the privacy page and two licence
 * texts, and returns with Back after each one. Each step waits for a text of the screen it expects
 * before acting, because the Compose tree updates only after the click is handled. At the end it
 * checks that the website row starts a view intent for the configured address.
 */
package it.zalnodor.claudioread

import android.content.Intent
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import it.zalnodor.claudioread.data.Account
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class AboutTest {
    @get:Rule val compose = composeRule()
    private lateinit var app: App
    /**
     * Nullable, so close shuts down only a scenario that the test actually launched.
     */
    private var scenario: ActivityScenario<MainActivity>? = null

    @Before fun start() {
        app = freshApp()
        // Stored before any launch, so MainActivity finds the account already saved when it
        // starts.
        app.prefs.saveAccount(Account.LOCAL)
    }

    @After fun close() {
        scenario?.close()
    }

    @Test fun aboutShowsVersionPrivacyLicensesAndTheWebsite() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.onNodeWithText("About").performClick()
        compose.waitForText("Version 0.5.0")
        compose.onNodeWithText("A simple, fast reader", substring = true).assertExists()

        // performScrollTo is needed because these rows can sit below the visible part of the
        // scrolling list.
        compose.onNodeWithText("Privacy").performScrollTo().performClick()
        compose.onNodeWithText("Updates").performScrollTo().assertExists()
        compose.onNodeWithContentDescription("Back").performClick()
        compose.waitForText("Version 0.5.0")

        compose.onNodeWithText("Licenses").performScrollTo().performClick()
        compose.onNodeWithText("OkHttp, Okio").performScrollTo().performClick()
        compose.waitForText("Version 2.0, January 2004")
        compose.onNodeWithContentDescription("Back").performClick()
        compose.onNodeWithText("desugar_jdk_libs").performScrollTo().performClick()
        compose.waitForText("\"CLASSPATH\" EXCEPTION TO THE GPL")
        // The licence opens at its top, though the list it was opened from was scrolled.
        val heading = compose.onNodeWithText("The GNU General Public License (GPL)", substring = true).fetchSemanticsNode()
        // Compares the heading's top with the bottom of the Licenses title. A heading left at the
        // list's scroll offset would sit above that edge and give a smaller y.
        assertTrue(heading.positionInRoot.y >= compose.onNodeWithText("Licenses").fetchSemanticsNode().boundsInRoot.bottom)
        compose.onNodeWithContentDescription("Back").performClick()
        compose.waitForText("This app is built with these open-source libraries.")
        compose.onNodeWithContentDescription("Back").performClick()
        compose.waitForText("Version 0.5.0")

        compose.onNodeWithText("Website").performScrollTo().performClick()
        // Robolectric's shadow of the application records the started intent, so no real browser
        // opens; nextStartedActivity takes that intent off the record.
        val browser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals(BuildConfig.WEBSITE_URL, browser.dataString)
    }
}
