package it.zalnodor.claudioread.net

/**
 * The message is [detail], or the error name when detail is defaulted or null. For example,
 * FORBIDDEN without a detail gives "FORBIDDEN".
 */
class ApiException(
    val error: ApiError,
    val code: Int,
    val detail: String? = null,
    cause: Exception? = null,
    val badWriteToken: Boolean = false,
) : Exception(detail ?: error.name, cause)
