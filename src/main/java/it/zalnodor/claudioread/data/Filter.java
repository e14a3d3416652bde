/*
 * Enum of three constants whose ordinals follow declaration order, starting at 0.
 */
package it.zalnodor.claudioread.data;

public enum Filter {
    STARRED,
    UNREAD,
    ALL;
}
