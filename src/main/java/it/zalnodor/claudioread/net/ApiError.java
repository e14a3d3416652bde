/*
 * Twelve error constants, whose names and ordinals follow declaration order.
 */
package it.zalnodor.claudioread.net;

public enum ApiError {
    NOT_SIGNED_IN,
    BAD_CREDENTIALS,
    SESSION_EXPIRED,
    FORBIDDEN,
    NOT_FOUND,
    API_DISABLED,
    SERVER,
    UNREACHABLE,
    BAD_LOGIN_RESPONSE,
    BAD_ADDRESS,
    FEED_NOT_FOUND,
    BAD_OPML;
}
