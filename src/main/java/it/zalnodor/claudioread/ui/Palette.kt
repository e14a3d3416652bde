package it.zalnodor.claudioread.ui

import androidx.compose.ui.graphics.Color

/**
 * Theme colours, each held as a packed Compose [Color] value; [dark] flags a dark theme.
 *
 * Arguments follow field order; many share the Color type, so swapping two compiles without error
 * and silently swaps colours.
 *
 * Equal only when dark and all twelve colours match; colours compare by their packed bits, so the
 * same colour in two different colour spaces counts as different. Each colour is printed as a Color
 * rather than as a raw long, in declaration order, starting with dark.
 */
data class Palette(
    val dark: Boolean,
    val sidebar: Color,
    val list: Color,
    val reader: Color,
    val text: Color,
    val secondary: Color,
    val tertiary: Color,
    val divider: Color,
    val accent: Color,
    val selected: Color,
    val swipeRead: Color,
    val swipeStar: Color,
    val code: Color,
)
