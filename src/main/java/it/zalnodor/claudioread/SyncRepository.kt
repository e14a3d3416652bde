package it.zalnodor.claudioread

import it.zalnodor.claudioread.data.Account
import it.zalnodor.claudioread.data.Db
import it.zalnodor.claudioread.data.Prefs
import it.zalnodor.claudioread.data.Service
import it.zalnodor.claudioread.net.ApiError
import it.zalnodor.claudioread.net.ApiException
import it.zalnodor.claudioread.net.FeedFetcher
import it.zalnodor.claudioread.net.GReaderApi
import it.zalnodor.claudioread.sync.GReaderBackend
import it.zalnodor.claudioread.sync.LocalBackend
import it.zalnodor.claudioread.sync.SyncBackend
import it.zalnodor.claudioread.sync.SyncState
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient

/** Signs in and runs one sync at a time against the backend of the stored account. */
class SyncRepository(private val db: Db, private val prefs: Prefs, private val http: OkHttpClient) {

    private val fetcher = FeedFetcher(http)
    private val mutex = Mutex()

    private val _state = MutableStateFlow<SyncState>(SyncState.Idle.INSTANCE)
    val state: StateFlow<SyncState> = _state

    fun backend(account: Account): SyncBackend =
        if (account.service == Service.LOCAL) LocalBackend(db, prefs, fetcher)
        else GReaderBackend(GReaderApi(account.endpoint, http, account.token), account.service, db, prefs, fetcher)

    /** FreshRSS serves the API under /api/greader.php, Miniflux at the server root. */
    suspend fun login(service: Service, server: String, username: String, password: String): Account {
        if (service == Service.LOCAL) return Account.LOCAL
        val base = server.trim().trimEnd('/')
            .let { if (it.startsWith("http://") || it.startsWith("https://")) it else "https://$it" }
        val endpoint = if (service == Service.FRESHRSS && !base.endsWith("/api/greader.php")) "$base/api/greader.php" else base
        val token = io { GReaderApi(endpoint, http, null).login(username, password) }
        return Account(service, endpoint, username, token)
    }

    /** Pushes pending changes, then pulls; false when it failed (the error is in [state]). */
    suspend fun sync(): Boolean = mutex.withLock {
        val account = prefs.account.value ?: return false
        _state.value = SyncState.Running.INSTANCE
        try {
            io { backend(account).run { pushChanges(); pull() } }
            _state.value = SyncState.Idle.INSTANCE
            true
        } catch (e: Exception) {
            _state.value = SyncState.Failed(e)
            false
        }
    }

    /**
     * Clears the articles, feeds and last sync time of a signed-out account. It waits for a
     * running sync, which read the account at its start, so nothing of that account is left.
     */
    suspend fun clear() = mutex.withLock {
        db.clearAll()
        prefs.lastSyncSec = 0
    }

    /** Sends pending changes now; a failure keeps them for the next sync. */
    suspend fun push() {
        val account = prefs.account.value ?: return
        mutex.withLock {
            try {
                io { backend(account).pushChanges() }
            } catch (_: ApiException) {
            }
        }
    }

    /** Runs [block] on the IO dispatcher; a network failure becomes an UNREACHABLE [ApiException]. */
    suspend fun <T> io(block: suspend () -> T): T = withContext(Dispatchers.IO) {
        try {
            block()
        } catch (e: IOException) {
            throw ApiException(ApiError.UNREACHABLE, 0, e.message ?: e.javaClass.simpleName, e)
        }
    }
}
