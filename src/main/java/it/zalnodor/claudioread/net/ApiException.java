package it.zalnodor.claudioread.net;

public final class ApiException extends Exception {
    public final ApiError error;
    public final int code;
    public final String detail;
    public final boolean badWriteToken;

    /**
     * Bits of defaultsMask mark arguments left at their defaults:
     * 4 for detail, 8 for cause, 16 for badWriteToken.
     */
    public ApiException(ApiError error, int code, String detail, Exception cause, boolean badWriteToken, int defaultsMask) {
        // The message is detail, or the error name when detail is defaulted or null. For example,
        // mask 4 with FORBIDDEN gives "FORBIDDEN".
        super((defaultsMask & 4) != 0 || detail == null ? error.name() : detail, (defaultsMask & 8) != 0 ? null : cause);
        this.error = error;
        this.code = code;
        this.detail = (defaultsMask & 4) != 0 ? null : detail;
        // Bit 16 forces false whatever value was passed.
        this.badWriteToken = (defaultsMask & 0x10) == 0 && badWriteToken;
    }
}
