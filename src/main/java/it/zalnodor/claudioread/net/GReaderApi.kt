/*
 * Talks to a Google Reader style HTTP API through OkHttp. It logs in for an Auth token, lists
 * subscriptions, pages through item IDs, fetches item contents and sends write actions. Every
 * request gets its address from url and is sent by execute, which adds the Auth header when a
 * token is set. bodyOrThrow then turns a failed status into ApiException. Writes go through post,
 * which adds a separately fetched write token kept in a field. login clears that token, and post
 * fetches a new one once when the server flags it as bad. JSON bodies are decoded with a Json
 * instance that ignores unknown keys.
 */
package it.zalnodor.claudioread.net

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Client for the Google Reader API. All calls are suspend functions that fetch on the IO
 * dispatcher and throw [ApiException] on failure.
 */
class GReaderApi(val endpoint: String, private val client: OkHttpClient, var authToken: String?) {

    /**
     * Cached write token. While it is null, the next post first calls fetchWriteToken.
     */
    private var writeToken: String? = null

    /** Exchanges an e-mail and password for an Auth token and stores it on this instance. */
    suspend fun login(email: String, password: String): String {
        val form = FormBody.Builder()
            .add("Email", email)
            .add("Passwd", password)
            .build()
        val request = Request.Builder()
            .url(url("accounts/ClientLogin"))
            .post(form)
            .build()
        // authenticated = false keeps any earlier Auth token off the login request.
        val body = withContext(Dispatchers.IO) { execute(request, authenticated = false) }
        // The reply is line-based text, and the token is the rest of the first line starting with
        // "Auth=", so "Auth=abc" gives "abc". With no such line the status is 0, because the HTTP
        // call itself succeeded.
        val token = body.lines()
            .firstOrNull { it.startsWith("Auth=") }
            ?.removePrefix("Auth=")
            ?: throw ApiException(ApiError.BAD_LOGIN_RESPONSE, 0)
        authToken = token
        // Cleared so that the next write fetches a token under the new Auth token.
        writeToken = null
        return token
    }

    suspend fun subscriptions() = run {
        val request = Request.Builder()
            .url(url("reader/api/0/subscription/list") { addQueryParameter("output", "json") })
            .get()
            .build()
        val body = withContext(Dispatchers.IO) { execute(request) }
        // Only the subscriptions list of the decoded reply is returned, as the value of run.
        json.decodeFromString(SubscriptionList.serializer(), body).subscriptions
    }

    /** IDs of items in [stream], following continuation pages. */
    suspend fun itemIds(
        stream: String,
        exclude: String? = null,
        olderThanS: Long? = null,
        limit: Int = 10_000,
    ): List<Long> {
        val ids = mutableListOf<Long>()
        var continuation: String? = null
        do {
            val url = url("reader/api/0/stream/items/ids") {
                addQueryParameter("output", "json")
                addQueryParameter("s", stream)
                // limit is sent as n and also decides below whether to ask for another page.
                addQueryParameter("n", limit.toString())
                exclude?.let { addQueryParameter("xt", it) }
                olderThanS?.let { addQueryParameter("ot", it.toString()) }
                continuation?.let { addQueryParameter("c", it) }
            }
            val request = Request.Builder().url(url).get().build()
            val body = withContext(Dispatchers.IO) { execute(request) }
            val page = json.decodeFromString(ItemRefs.serializer(), body)
            val refs = page.itemRefs.orEmpty()
            // References that parseItemId cannot read are dropped silently.
            refs.forEach { ref -> parseItemId(ref.id)?.let { ids.add(it) } }
            // Another page is requested only when the server gives a nonempty continuation and a
            // full page. With limit 10000, a page of 9999 refs ends the loop even if a
            // continuation is present.
            continuation = if (!page.continuation.isNullOrEmpty() && refs.size >= limit) {
                page.continuation
            } else {
                null
            }
        } while (continuation != null)
        return ids
    }

    /** Full contents of [itemIds]; one POST for the whole batch. */
    suspend fun itemsContents(itemIds: List<Long>) = if (itemIds.isEmpty()) {
        emptyList()
    } else {
        // Each ID becomes a repeated "i" form field in one body, while output=json goes in the
        // query string.
        val body = post("reader/api/0/stream/items/contents", { addQueryParameter("output", "json") }) {
            itemIds.forEach { add("i", it.toString()) }
        }
        json.decodeFromString(StreamPage.serializer(), body).items
    }

    suspend fun editTag(itemIds: List<Long>, addTag: String?, removeTag: String?) {
        // An empty list sends nothing, so no write token is fetched either.
        if (itemIds.isEmpty()) return
        post("reader/api/0/edit-tag") {
            itemIds.forEach { add("i", it.toString()) }
            addTag?.let { add("a", it) }
            removeTag?.let { add("r", it) }
        }
    }

    /** Without a [title] the server names the feed after its own title. */
    suspend fun subscribe(feedUrl: String, folder: String?, title: String? = null) {
        post("reader/api/0/subscription/edit") {
            add("ac", "subscribe")
            add("s", feedUrl)
            title?.let { add("t", it) }
            // The folder is sent as the label "user/-/label/<folder>" under "a".
            folder?.let { add("a", "user/-/label/$it") }
        }
    }

    suspend fun unsubscribe(feedUrl: String) {
        post("reader/api/0/subscription/edit") {
            add("ac", "unsubscribe")
            add("s", feedUrl)
        }
    }

    private suspend fun fetchWriteToken(): String {
        val request = Request.Builder().url(url("reader/api/0/token")).get().build()
        // The token endpoint answers with plain text, which is trimmed of surrounding whitespace
        // such as a trailing newline.
        val token = withContext(Dispatchers.IO) { execute(request) }.trim()
        writeToken = token
        return token
    }

    /**
     * Sends a write POST, fetching the write token lazily and retrying once if it was rejected.
     */
    private suspend fun post(
        path: String,
        urlParams: HttpUrl.Builder.() -> Unit = {},
        formParams: FormBody.Builder.() -> Unit,
    ): String {
        var retried = false
        // Runs at most twice. A first failure flagged as a bad write token clears the cache and
        // retries with a fresh token, and any other failure, or a second bad-token one, is
        // rethrown.
        while (true) {
            val token = writeToken ?: fetchWriteToken()
            // The form is rebuilt on each pass so that a retry carries the new token, and T is
            // added after the caller's fields.
            val form = FormBody.Builder().apply { formParams(); add("T", token) }.build()
            val request = Request.Builder().url(url(path, urlParams)).post(form).build()
            try {
                return withContext(Dispatchers.IO) { execute(request) }
            } catch (e: ApiException) {
                if (e.badWriteToken && !retried) {
                    writeToken = null
                    retried = true
                } else {
                    throw e
                }
            }
        }
    }

    /** Sends [request], with the Auth token when [authenticated], and returns the response body. */
    private fun execute(request: Request, authenticated: Boolean = true): String {
        val token = authToken
        val sent = if (authenticated && token != null) {
            request.newBuilder().header("Authorization", "GoogleLogin auth=$token").build()
        } else {
            request
        }
        // This is a blocking OkHttp call, which is why every caller wraps it in Dispatchers.IO.
        return bodyOrThrow(client.newCall(sent).execute())
    }

    private fun url(path: String, params: HttpUrl.Builder.() -> Unit = {}): HttpUrl {
        // The endpoint is parsed on every call, and a string that is not a valid HTTP URL throws
        // BAD_ADDRESS with status 0.
        val base = endpoint.toHttpUrlOrNull() ?: throw ApiException(ApiError.BAD_ADDRESS, 0)
        val builder = base.newBuilder()
        // addPathSegments splits path on slashes and appends the pieces after the base path.
        builder.addPathSegments(path)
        builder.params()
        return builder.build()
    }

    companion object {
        private val json: Json = Json { ignoreUnknownKeys = true }

        /** An item id in the decimal form or the "tag:google.com,2005:reader/item/<16 hex>" form. */
        fun parseItemId(id: String): Long? =
            if (id.startsWith(ITEM_PREFIX)) id.removePrefix(ITEM_PREFIX).toULongOrNull(16)?.toLong() else id.toLongOrNull()

        /**
         * In parseItemId the hex suffix is read as an unsigned 64-bit value and then reinterpreted
         * as signed, so "ffffffffffffffff" becomes -1.
         */
        private const val ITEM_PREFIX = "tag:google.com,2005:reader/item/"

        /** Returns the body of [response], or maps a failed status to an [ApiException]. */
        private fun bodyOrThrow(response: Response): String {
            // The body is read before the status check so that it is consumed on both paths, since
            // OkHttp's string() also closes it.
            val body = response.body.string()
            if (!response.isSuccessful) {
                val error = when (response.code) {
                    403 -> ApiError.FORBIDDEN
                    404 -> ApiError.NOT_FOUND
                    // A 401 from the ClientLogin path means wrong credentials, while a 401
                    // anywhere else means the session expired.
                    401 -> if (response.request.url.encodedPath.endsWith("ClientLogin")) {
                        ApiError.BAD_CREDENTIALS
                    } else {
                        ApiError.SESSION_EXPIRED
                    }
                    503 -> ApiError.API_DISABLED
                    else -> ApiError.SERVER
                }
                // This header lets post tell a rejected write token apart from other failures.
                val badWriteToken = response.headers["X-Reader-Google-Bad-Token"] == "true"
                throw ApiException(error, response.code, badWriteToken = badWriteToken)
            }
            return body
        }
    }
}
