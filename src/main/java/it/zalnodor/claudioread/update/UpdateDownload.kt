package it.zalnodor.claudioread.update

import java.io.File
import java.io.IOException
import java.security.MessageDigest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import okhttp3.CacheControl
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request

class UpdateDownload(
    private val client: OkHttpClient,
    private val manifest: UpdateManifest,
    private val file: File,
    private val onProgress: (Float) -> Unit,
    private val manifestUrl: String = SiteUpdater.MANIFEST_URL,
) {

    /**
     * Scarica l'APK nel file di destinazione e verifica dimensione esatta
     * e SHA-256. Cancella il file in caso di fallimento del download.
     * @throws IOException su errori di rete
     * @throws UpdateRejectedException se integrità/host non tornano
     */
    suspend fun download(scope: CoroutineScope) {
        val expectedSize = manifest.size
        // This throws outside the try, so a rejected URL leaves any existing file untouched.
        val url = resolveSafeUrl()
            ?: throw UpdateRejectedException()

        try {
            file.parentFile?.mkdirs()
            val request = Request.Builder()
                .url(url)
                .cacheControl(CacheControl.FORCE_NETWORK)   // bypass di cache anche lungo gli intermedi
                .build()
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) throw IOException("HTTP ${response.code}")

                val digest = MessageDigest.getInstance("SHA-256")
                val buf = ByteArray(64 * 1024)
                var downloaded = 0L

                response.body.source().inputStream().use { input ->
                    file.outputStream().use { output ->
                        while (true) {
                            // Checked once per 64 KiB chunk, because the blocking read does not
                            // observe coroutine cancellation.
                            scope.coroutineContext.ensureActive()
                            val n = input.read(buf)
                            if (n < 0) break
                            downloaded += n
                            // Rifiuto anticipato se supera la dimensione dichiarata
                            if (downloaded > expectedSize) throw UpdateRejectedException()
                            digest.update(buf, 0, n)
                            output.write(buf, 0, n)
                            onProgress(downloaded.toFloat() / expectedSize)
                        }
                    }
                }

                val actualSha = digest.digest().joinToString("") { "%02x".format(it) }
                // A body shorter than declared passes the loop and is rejected here.
                if (downloaded != expectedSize ||
                    !actualSha.equals(manifest.sha256, ignoreCase = true)) {
                    throw UpdateRejectedException()
                }
            }
        } catch (e: Throwable) {
            // Throwable also covers the cancellation from ensureActive, so a cancelled download is
            // deleted too.
            file.delete()   // mai lasciare APK parziali o corrotti
            throw e
        }
    }

    /**
     * Risolve il file del manifest rispetto all'URL del manifest e lo accetta
     * solo con stesso schema, host e porta, e nella stessa directory
     * che contiene latest.json.
     */
    private fun resolveSafeUrl(): HttpUrl? {
        val manifestUrl = manifestUrl.toHttpUrlOrNull() ?: return null
        val resolved = manifestUrl.resolve(manifest.file) ?: return null
        // Directory is the encoded path up to the last '/': "/app/latest.json" gives "/app".
        // "sub/x.apk" resolves to "/app/sub/x.apk" (dir "/app/sub") and "../x.apk" to "/x.apk"
        // (dir ""), so both are rejected.
        val manifestDir = manifestUrl.encodedPath.substringBeforeLast('/')
        val resolvedDir = resolved.encodedPath.substringBeforeLast('/')
        val same = resolved.scheme == manifestUrl.scheme &&
                resolved.host == manifestUrl.host &&
                resolved.port == manifestUrl.port &&
                resolvedDir == manifestDir
        return if (same) resolved else null
    }
}
