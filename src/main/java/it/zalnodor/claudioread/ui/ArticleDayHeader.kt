/*
 * Turns an epoch day into a header label for DayHeader. Today and yesterday come from string
 * resources, measured against LocalDate.now(). Other dates use the headers formatter in the
 * current year and the body formatter otherwise, and their first character is then title-cased.
 */
package it.zalnodor.claudioread.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import it.zalnodor.claudioread.R
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

/** The day header above the articles of [epochDay]: Today, Yesterday or the date. */
@Composable
fun ArticleDayHeader(epochDay: Long) {
    val date = LocalDate.ofEpochDay(epochDay)
    val today = LocalDate.now()
    val relative = when (date) {
        today -> stringResource(R.string.today)
        today.minusDays(1L) -> stringResource(R.string.yesterday)
        else -> {
            val formats = formats()
            val formatter = if (date.year == today.year) {
                formats.headers
            } else {
                formats.body
            }
            val formatted = date.format(formatter)
            // An empty formatted string is returned unchanged.
            if (formatted.length > 0) {
                // Title-case the first character in the formats' locale
                val first = formatted[0]
                val locale = formats.locale
                // If upper-casing yields several characters, the rest are lower-cased unless the
                // character is U+0149. A single-character result equal to the ROOT upper-case form
                // is replaced by its title-case form.
                var titled = first.toString().uppercase(locale)
                if (titled.length > 1) {
                    if (first != '\u0149') {
                        titled = titled[0] + titled.substring(1).lowercase(Locale.ROOT)
                    }
                } else if (titled == first.toString().uppercase(Locale.ROOT)) {
                    titled = Character.toTitleCase(first).toString()
                }
                titled + formatted.substring(1)
            } else {
                formatted
            }
        }
    }
    DayHeader(relative)
}
