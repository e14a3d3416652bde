package it.zalnodor.claudioread

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.KeyEvent
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import it.zalnodor.claudioread.data.ThemeMode
import it.zalnodor.claudioread.ui.ClaudioReadTheme
import it.zalnodor.claudioread.ui.MainScreen
import it.zalnodor.claudioread.ui.MainViewModel
import it.zalnodor.claudioread.ui.OnboardingScreen
import it.zalnodor.claudioread.ui.openInBrowser

class MainActivity : ComponentActivity() {

    val vm: MainViewModel by viewModels()

    // Scorciatoie da tastiera hardware, solo con un account e senza Ctrl/Meta:
    // b / v = apri nel browser, m = toggle letto, s = toggle stella,
    // j / n = successivo, k / p = precedente, r = aggiorna.
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Only key-down events are handled; key-up and modified keys always reach the default
        // dispatch.
        if (event.action == KeyEvent.ACTION_DOWN &&
            vm.account.value != null &&
            !event.isCtrlPressed && !event.isMetaPressed
        ) {
            val article = vm.article.value
            when (event.keyCode) {
                KeyEvent.KEYCODE_J, KeyEvent.KEYCODE_N -> {
                  vm.step(+1); return true
                }
                KeyEvent.KEYCODE_K, KeyEvent.KEYCODE_P -> {
                  vm.step(-1); return true
                }
                // With no article open, M and S are not consumed and fall through to the default
                // dispatch.
                KeyEvent.KEYCODE_M -> if (article != null) {
              vm.setRead(article.id, !article.isRead); return true
            }
                KeyEvent.KEYCODE_S -> if (article != null) {
              vm.toggleStar(article.id, !article.isStarred); return true
            }
                KeyEvent.KEYCODE_B, KeyEvent.KEYCODE_V -> {
                  // Consumed only when an article is open; otherwise the event still goes on to
                  // the default dispatch.
                  openInBrowser(this, article?.url); if (article != null) return true
                }
                KeyEvent.KEYCODE_R -> {
                  vm.refresh(true); return true
                }
            }
        }
        return super.dispatchKeyEvent(event)
    }

    // Share sheet: prende il primo URL http(s) dal testo condiviso.
    fun handleShare(intent: Intent?) {
        if (intent?.action != Intent.ACTION_SEND) return
        val text = intent.getStringExtra(Intent.EXTRA_TEXT) ?: return
        // Text without an http or https URL leaves sharedUrl unchanged.
        val url = Regex("""https?://\S+""").find(text)?.value ?: return
        vm.sharedUrl.value = url
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        // A share that launches the activity arrives here; shares to a running instance come
        // through onNewIntent.
        handleShare(intent)
        setContent {
            val account by vm.account.collectAsState()
            val settings by vm.settings.collectAsState()
            val dark = when (settings.theme) {
                ThemeMode.SYSTEM -> isSystemInDarkTheme()
                ThemeMode.LIGHT -> false
                ThemeMode.DARK -> true
            }
            ClaudioReadTheme(dark) {
                if (account == null) OnboardingScreen(vm = vm)
                else MainScreen(vm = vm)
            }
        }
        // Crea e distrugge una WebView quando il thread principale è inattivo,
        // così l'inizializzazione di WebView avviene prima di aprire un articolo.
        Looper.myQueue().addIdleHandler {
            try {
                // Any failure is swallowed so the warm-up can never break startup.
                WebView(this).destroy()
            } catch (_: Throwable) {
            }
            false // esegui una sola volta, poi rimuovi
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleShare(intent)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, with or without an account.
        vm.updater.check(false)
        // Auto-aggiorna al rientro in app: solo con un account e se l'ultimo
        // aggiornamento automatico è di oltre 2 minuti fa.
        if (vm.account.value != null && System.currentTimeMillis() - vm.lastAutoSync > 120_000) {
            vm.refresh(false)
        }
    }
}
