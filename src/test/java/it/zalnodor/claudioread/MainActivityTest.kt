/*
 * Launches MainActivity under the AndroidJUnit4 runner and checks which first screen it shows:
 * onboarding when no account is stored, and the main screen once one is. Each test gets a new App
 * from freshApp before launching, so an account saved through app.prefs beforehand decides the
 * screen.
 */
package it.zalnodor.claudioread

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import it.zalnodor.claudioread.data.Account
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class MainActivityTest {
    @get:Rule val compose = composeRule()
    private lateinit var app: App
    /**
     * Nullable so close only shuts a scenario that a test actually launched.
     */
    private var scenario: ActivityScenario<MainActivity>? = null

    @Before fun start() {
        app = freshApp()
    }

    @After fun close() {
        scenario?.close()
    }

    @Test fun freshInstallShowsOnboarding() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.waitForText("Where do your feeds live?")
    }

    @Test fun storedAccountShowsMainScreen() {
        // Saved before launch, so the activity already finds the account when it starts.
        app.prefs.saveAccount(Account.LOCAL)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.waitForText("Settings")
        assertEquals(0, compose.onAllNodesWithText("Where do your feeds live?").fetchSemanticsNodes().size)
    }

    @Test fun pickingLocalSavesTheLocalAccountAndOpensTheMainScreen() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.onNodeWithText("Local").performClick()
        // Polls for up to 5 000 ms until the click has stored an account, because the test cannot
        // compare the value before it exists.
        compose.eventually(5_000) { app.prefs.account.value != null }
        assertEquals(Account.LOCAL, app.prefs.account.value)
        compose.waitForText("Settings")
    }
}
