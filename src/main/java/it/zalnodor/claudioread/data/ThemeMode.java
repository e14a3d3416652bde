/*
 * Three constants, SYSTEM, LIGHT and DARK, whose ordinals follow declaration order.
 */
package it.zalnodor.claudioread.data;

public enum ThemeMode {
    SYSTEM,
    LIGHT,
    DARK;
}
