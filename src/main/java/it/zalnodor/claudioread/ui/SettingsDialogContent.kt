/*
 * Renders a scrollable settings panel in which every control reports a change as a function that
 * copies the incoming Settings with one field replaced. That function goes to onSettingChange, so
 * the caller decides which Settings it is applied to. The settings value held here is only read to
 * show each control's current state. Import, export, about and close are passed on as plain
 * callbacks, while the sign-out or reset button only sets the shared logoutRequest flag to true
 * for whatever observes it.
 */
package it.zalnodor.claudioread.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import it.zalnodor.claudioread.R
import it.zalnodor.claudioread.data.Account
import it.zalnodor.claudioread.data.Service
import it.zalnodor.claudioread.data.Settings
import it.zalnodor.claudioread.data.ThemeMode
import kotlin.math.roundToInt

/** The settings dialog content: themed controls, import / export, sync and sign-out. */
class SettingsDialogContent(
    private val palette: Palette,
    private val settings: Settings,
    private val onSettingChange: ((Settings) -> Settings) -> Unit,
    private val onImport: () -> Unit,
    private val onExport: () -> Unit,
    private val account: Account?,
    private val onAbout: () -> Unit,
    private val onDone: () -> Unit,
    private val logoutRequest: MutableState<Boolean>,
) {
    /**
     * Builds the panel top to bottom: header, appearance, reading, sync and feeds, then the
     * optional account row, then about.
     */
    @Composable
    fun Content() {
        // Modifier order matters here. The first 24dp padding sits outside the clip and background
        // as a margin. The background is drawn before verticalScroll, so it stays fixed while the
        // content scrolls. The second padding lies inside the scrolled area, around the content.
        // widthIn caps the panel at 520dp before fillMaxWidth stretches it up to that cap.
        Column(
            Modifier.widthIn(max = 520.dp).fillMaxWidth().padding(24.dp).clip(RoundedCornerShape(20.dp))
                .background(palette.reader).verticalScroll(rememberScrollState()).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(18.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The weight gives the title the remaining width, which pushes the close button to
                // the end of the row.
                Text(stringResource(R.string.settings), Modifier.weight(1f), color = palette.text, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                TextButton(onClick = onDone) { Text(stringResource(R.string.close)) }
            }

            Section(stringResource(R.string.section_appearance))
            Choice(
                label = stringResource(R.string.theme),
                value = settings.theme,
                options = listOf(stringResource(R.string.theme_system) to ThemeMode.SYSTEM, stringResource(R.string.theme_light) to ThemeMode.LIGHT, stringResource(R.string.theme_dark) to ThemeMode.DARK),
            ) { value -> onSettingChange { s -> s.copy(theme = value) } }
            Choice(
                label = stringResource(R.string.reader_font),
                value = settings.serif,
                options = listOf(stringResource(R.string.font_sans) to false, stringResource(R.string.font_serif) to true),
            ) { value -> onSettingChange { s -> s.copy(serif = value) } }
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // The scale is shown as a rounded percentage, so 1.15 becomes 115 in the text_size
                // string.
                Label(stringResource(R.string.text_size, (settings.textScale * 100).roundToInt()))
                // 13 steps give increments of 0.05 between 0.8 and 1.5
                Slider(value = settings.textScale, onValueChange = { value -> onSettingChange { s -> s.copy(textScale = value) } }, valueRange = 0.8f..1.5f, steps = 13)
            }
            Toggle(stringResource(R.string.list_images), settings.showImages) { value -> onSettingChange { s -> s.copy(showImages = value) } }

            Section(stringResource(R.string.section_reading))
            Choice(
                label = stringResource(R.string.order),
                value = settings.oldestFirst,
                options = listOf(stringResource(R.string.newest_first) to false, stringResource(R.string.oldest_first) to true),
            ) { value -> onSettingChange { s -> s.copy(oldestFirst = value) } }
            Toggle(stringResource(R.string.mark_read_on_open), settings.markReadOnOpen) { value -> onSettingChange { s -> s.copy(markReadOnOpen = value) } }

            Section(stringResource(R.string.section_sync))
            // Zero minutes stands for the never option, and only 0, 15, 30 and 60 are offered.
            Choice(
                label = stringResource(R.string.background_sync),
                value = settings.syncMinutes,
                options = listOf(stringResource(R.string.never) to 0, stringResource(R.string.minutes_15) to 15, stringResource(R.string.minutes_30) to 30, stringResource(R.string.hour_1) to 60),
            ) { value -> onSettingChange { s -> s.copy(syncMinutes = value) } }
            // Retention is offered as day counts of 7, 30 or 90.
            Choice(
                label = stringResource(R.string.keep_read_for),
                value = settings.keepDays,
                options = listOf(stringResource(R.string.week_1) to 7, stringResource(R.string.month_1) to 30, stringResource(R.string.months_3) to 90),
            ) { value -> onSettingChange { s -> s.copy(keepDays = value) } }

            Section(stringResource(R.string.section_feeds))
            Action(stringResource(R.string.import_opml), onImport)
            Action(stringResource(R.string.export_opml), onExport)
            // The divider and account row appear only when an account is present.
            account?.let { acct ->
                HorizontalDivider(color = palette.divider)
                // For the local service, the row shows a fixed label instead of the user name and
                // hides the endpoint, and its button reads reset rather than sign out.
                val local = acct.service == Service.LOCAL
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(if (local) stringResource(R.string.service_local) else acct.user, color = palette.text, fontWeight = FontWeight.SemiBold)
                        // The API path is stripped for display, so an endpoint ending in
                        // host/api/greader.php shows as host, and an endpoint without that suffix
                        // is shown unchanged.
                        if (!local) Text(acct.endpoint.removeSuffix("/api/greader.php"), color = palette.tertiary, fontSize = 13.sp)
                    }
                    // Only the flag is set here, and the dialog itself performs no sign-out or
                    // reset.
                    TextButton(onClick = { logoutRequest.value = true }) { Text(if (local) stringResource(R.string.reset_app) else stringResource(R.string.sign_out)) }
                }
            }
            HorizontalDivider(color = palette.divider)
            Action(stringResource(R.string.about), onAbout)
            // Adds 4dp below the last action, on top of the 18dp spacing the column already puts
            // between items.
            Spacer(Modifier.height(4.dp))
        }
    }
}
