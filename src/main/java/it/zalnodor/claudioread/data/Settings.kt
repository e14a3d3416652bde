/*
 * Immutable snapshot of reader preferences that Prefs loads, persists field by field and
 * publishes.
 */
package it.zalnodor.claudioread.data

data class Settings(
    val theme: ThemeMode,
    val textScale: Float,
    val serif: Boolean,
    val oldestFirst: Boolean,
    val markReadOnOpen: Boolean,
    val showImages: Boolean,
    val syncMinutes: Int,
    val keepDays: Int,
    val filter: Filter,
)
