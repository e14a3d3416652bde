package it.zalnodor.claudioread.data;

/**
 * Where the user's subscriptions request their content from.
 */
public enum Service {
    /**
     * Declaration order sets the ordinal values; LOCAL is 0.
     */
    LOCAL,
    FRESHRSS,
    MINIFLUX;
}
