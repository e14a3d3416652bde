/*
 * Defines a light and a dark app palette, exposes the chosen one through LocalPalette, and maps
 * its colours onto Material 3 schemes. ClaudioReadTheme picks the palette from dark, builds the
 * matching scheme and provides both, so content reads app colours from LocalPalette and standard
 * roles from MaterialTheme.
 */
package it.zalnodor.claudioread.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

// Material 3 ColorScheme is the base; the extra app-only colors live in a [Palette] shared via
// CompositionLocal.
val LightPalette = Palette(
    false,
    Color(0xFFEEEDE9),
    Color(0xFFF9F8F6),
    Color(0xFFFFFFFF),
    Color(0xFF1D1D1F),
    Color(0xFF6B6B70),
    Color(0xFFA3A3A8),
    Color(0xFFE2E0DB),
    Color(0xFFD48A1E),
    Color(0xFFE0DED7),
    Color(0xFF5B8DEF),
    Color(0xFFE5A62E),
    Color(0xFFF1F0EC),
)

/**
 * Dark counterpart to LightPalette, passing true as its first argument where the light one passes
 * false; both take thirteen arguments in the same order.
 */
val DarkPalette = Palette(
    true,
    Color(0xFF17171A),
    Color(0xFF1E1E21),
    Color(0xFF232326),
    Color(0xFFECECEE),
    Color(0xFF9E9EA4),
    Color(0xFF68686E),
    Color(0xFF303034),
    Color(0xFFF0B04A),
    Color(0xFF36363A),
    Color(0xFF4A78D4),
    Color(0xFFC98F22),
    Color(0xFF2C2C30),
)

/**
 * Static local: reads with no provider get LightPalette, and providing a new value recomposes the
 * whole provided subtree rather than only its readers.
 */
val LocalPalette = staticCompositionLocalOf { LightPalette }

@Composable
fun ClaudioReadTheme(dark: Boolean, content: @Composable () -> Unit) {
    val p = if (dark) DarkPalette else LightPalette
    val scheme = if (dark) {
        // App colours replace the accent, selection, background, text and divider roles; every
        // other role keeps the dark defaults.
        darkColorScheme(
            primary = p.accent,
            onPrimary = Color.Black,
            secondaryContainer = p.selected,
            onSecondaryContainer = p.text,
            background = p.list,
            onBackground = p.text,
            surface = p.list,
            onSurface = p.text,
            onSurfaceVariant = p.secondary,
            outline = p.tertiary,
            outlineVariant = p.divider,
            surfaceContainerHigh = p.reader,
            surfaceContainerHighest = p.selected,
        )
    } else {
        // Same role mapping as the dark branch; only onPrimary differs, White here versus Black
        // there.
        lightColorScheme(
            primary = p.accent,
            onPrimary = Color.White,
            secondaryContainer = p.selected,
            onSecondaryContainer = p.text,
            background = p.list,
            onBackground = p.text,
            surface = p.list,
            onSurface = p.text,
            onSurfaceVariant = p.secondary,
            outline = p.tertiary,
            outlineVariant = p.divider,
            surfaceContainerHigh = p.reader,
            surfaceContainerHighest = p.selected,
        )
    }
    // The palette is provided outside MaterialTheme, so content sees both.
    CompositionLocalProvider(LocalPalette provides p) {
        MaterialTheme(colorScheme = scheme, content = content)
    }
}
