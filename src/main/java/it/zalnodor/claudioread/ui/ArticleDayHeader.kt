package it.zalnodor.claudioread.ui

import androidx.compose.foundation.lazy.LazyItemScopeImpl
import androidx.compose.runtime.GapComposer
import it.zalnodor.claudioread.R
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.ExceptionsKt

class ArticleDayHeader(
    val epochDay: Long,
) : (LazyItemScopeImpl, Int, GapComposer, Int) -> Unit {

    override fun invoke(impl: LazyItemScopeImpl, index: Int, composer: GapComposer, changed: Int) {
        // Skipped only when changed masked by 0x81 equals 128; bit 0 set forces execution.
        if (composer.shouldExecute(changed and 1, (changed and 0x81) != 128)) {
            val date = LocalDate.ofEpochDay(epochDay)
            val today = LocalDate.now()
            val relative = when (date) {
                today -> {
                    composer.startReplaceGroup(2118244199)
                    val label = ExceptionsKt.stringResource(R.string.today, composer)
                    composer.end(false)
                    label
                }
                today.minusDays(1L) -> {
                    composer.startReplaceGroup(2118246155)
                    val label = ExceptionsKt.stringResource(R.string.yesterday, composer)
                    composer.end(false)
                    label
                }
                else -> {
                    // This empty group keeps the group structure in line with the today and
                    // yesterday branches, which read string resources.
                    composer.startReplaceGroup(1241175803)
                    composer.end(false)
                    val formats = CommonKt.formats()
                    // A date in the current year uses the headers formatter; any other date uses
                    // body.
                    val formatter = if (date.year == today.year) {
                        formats.headers as DateTimeFormatter
                    } else {
                        formats.body as DateTimeFormatter
                    }
                    val formatted = date.format(formatter)
                    // An empty formatted string is returned unchanged.
                    if (formatted.length > 0) {
                        // Title-case the first character in the formats' locale
                        val first = formatted[0]
                        val locale = formats.url as Locale
                        // Upper-casing can yield several chars, e.g. 'ß' becomes "SS". Only the
                        // first then stays upper, giving "Ss". U+0149 keeps its full expansion.
                        var titled = first.toString().uppercase(locale)
                        if (titled.length > 1) {
                            if (first != '\u0149') {
                                titled = titled[0] + titled.substring(1).lowercase(Locale.ROOT)
                            }
                        } else if (titled == first.toString().uppercase(Locale.ROOT)) {
                            // If the locale adds nothing over the root upper case, the title case
                            // is used, e.g. 'ǆ' becomes 'ǅ' and not 'Ǆ'. A locale-specific result
                            // such as Turkish 'i' to 'İ' is kept.
                            titled = Character.toTitleCase(first).toString()
                        }
                        StringBuilder().append(titled).append(formatted.substring(1)).toString()
                    } else {
                        formatted
                    }
                }
            }
            CommonKt.DayHeader(relative, composer, 0)
        } else {
            composer.skipToGroupEnd()
        }
    }
}
