/*
 * Shows an About dialog that works as a small navigator: one remembered page value picks the
 * dialog title, the back target and the body, and the child pages change it through callbacks. The
 * main page shows the app name, the installed version, a description, an optional update-check row
 * with its status, and rows leading to privacy, licenses and the website. The licenses page lists
 * each LIBRARIES entry and opens that entry's license page, which reads its raw resource text and
 * shows it in monospace. The checkForUpdatesVisible flag controls both the update row and the
 * update paragraph on the privacy page.
 */
package it.zalnodor.claudioread.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.RssFeed
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import it.zalnodor.claudioread.BuildConfig
import it.zalnodor.claudioread.R
import it.zalnodor.claudioread.update.UpdateState

// Open-source libraries bundled with the app, each with the license page that shows its text.
val LIBRARIES = listOf(
    Library("AndroidX, Jetpack Compose", AboutPage.APACHE),
    Library("Material Icons", AboutPage.APACHE),
    Library("Kotlin, kotlinx.coroutines, kotlinx.serialization", AboutPage.APACHE),
    Library("OkHttp, Okio", AboutPage.APACHE),
    Library("Coil", AboutPage.APACHE),
    Library("desugar_jdk_libs", AboutPage.GPL),
)

/**
 * The page is held in remember state, so it lasts only while this composable stays in the
 * composition. Back goes from APACHE or GPL to LICENSES, from PRIVACY or LICENSES to MAIN, and is
 * null on MAIN. For example, tapping a GPL library sets the page to GPL, and back then returns to
 * the list rather than the main page.
 */
@Composable
fun AboutDialog(
    checkForUpdatesVisible: Boolean,
    updateState: UpdateState,
    onCheckForUpdate: () -> Unit,
    onDismiss: () -> Unit,
) {
    val palette = LocalPalette.current
    var page by remember { mutableStateOf(AboutPage.MAIN) }
    // Page that "back" returns to; none on the main page.
    val backTarget = when (page) {
        AboutPage.MAIN -> null
        AboutPage.APACHE, AboutPage.GPL -> AboutPage.LICENSES
        else -> AboutPage.MAIN
    }

    // Turning off usePlatformDefaultWidth stops the platform's default dialog width from applying,
    // so the content decides its own width.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        AboutDialogScaffold(
            title = when (page) {
                AboutPage.MAIN -> stringResource(R.string.app_name)
                AboutPage.PRIVACY -> stringResource(R.string.privacy)
                else -> stringResource(R.string.licenses)
            },
            page = page,
            palette = palette,
            onDismiss = onDismiss,
            onBack = if (backTarget != null) {
                { page = backTarget }
            } else {
                // A null onBack is passed on the main page, which has no back target.
                null
            },
        ) {
            // Any page other than these three is treated as a license page. Its text value is
            // passed as the raw resource id that LicenseText reads.
            when (page) {
                AboutPage.MAIN -> MainPage(checkForUpdatesVisible, updateState, onCheckForUpdate) { page = it }
                AboutPage.PRIVACY -> PrivacyPage(checkForUpdatesVisible)
                // Picking a library moves the page to that library's license page, not to a page
                // for each library.
                AboutPage.LICENSES -> LicensesPage { page = it.license }
                else -> LicenseText(page.text)
            }
        }
    }
}

/**
 * The composable emits sibling elements without a container of its own, so their arrangement comes
 * from the content lambda that calls it.
 */
@Composable
fun MainPage(
    checkForUpdatesVisible: Boolean,
    updateState: UpdateState,
    onCheckForUpdate: () -> Unit,
    onPage: (AboutPage) -> Unit,
) {
    val palette = LocalPalette.current
    val context = LocalContext.current
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(Icons.Filled.RssFeed, null, Modifier.size(40.dp), tint = palette.accent)
        Spacer(Modifier.size(12.dp))
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(
                stringResource(R.string.app_name),
                color = palette.text,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
            )
            // The version name is read from the package manager on each recomposition. A null
            // versionName becomes an empty string through orEmpty.
            Text(
                stringResource(
                    R.string.about_version,
                    context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty(),
                ),
                color = palette.tertiary,
                fontSize = 13.sp,
            )
        }
    }

    Text(
        stringResource(R.string.about_description),
        color = palette.secondary,
        fontSize = 15.sp,
        lineHeight = 22.sp,
    )

    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        HorizontalDivider(color = palette.divider)
        if (checkForUpdatesVisible) {
            // Only Checking, UpToDate and CheckFailed give a subtitle; any other update state
            // shows the row with no status line.
            val updateStatus = when (updateState) {
                UpdateState.Checking -> stringResource(R.string.update_checking)
                UpdateState.UpToDate -> stringResource(R.string.update_up_to_date)
                UpdateState.CheckFailed -> stringResource(R.string.update_check_failed)
                else -> null
            }
            // Tapping the row calls onCheckForUpdate directly. The shown status comes only from
            // the updateState passed in.
            LinkRow(
                stringResource(R.string.update_check),
                updateStatus,
                onCheckForUpdate,
            )
            HorizontalDivider(color = palette.divider)
        }
        LinkRow(stringResource(R.string.privacy)) { onPage(AboutPage.PRIVACY) }
        HorizontalDivider(color = palette.divider)
        LinkRow(stringResource(R.string.licenses)) { onPage(AboutPage.LICENSES) }
        HorizontalDivider(color = palette.divider)
        // The website URL comes from BuildConfig and is passed to openInBrowser with the current
        // context.
        LinkRow(stringResource(R.string.about_website)) { openInBrowser(context, BuildConfig.WEBSITE_URL) }
        HorizontalDivider(color = palette.divider)
    }
}

@Composable
fun PrivacyPage(checkForUpdatesVisible: Boolean) {
    val palette = LocalPalette.current
    // listOfNotNull drops the update pair when checks are hidden, so the page shows five blocks
    // instead of six, in this fixed order.
    val blocks = listOfNotNull(
        R.string.privacy_summary_title to R.string.privacy_summary,
        R.string.privacy_stored_title to R.string.privacy_stored,
        R.string.privacy_network_title to R.string.privacy_network,
        if (checkForUpdatesVisible) R.string.privacy_updates_title to R.string.privacy_updates else null,
        R.string.privacy_backup_title to R.string.privacy_backup,
        R.string.privacy_delete_title to R.string.privacy_delete,
    )
    // Each pair holds a title string id and a body string id, both resolved here.
    blocks.forEach { (title, body) ->
        Column(verticalArrangement = Arrangement.spacedBy(4.dp), horizontalAlignment = Alignment.Start) {
            Text(stringResource(title), color = palette.text, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            Text(stringResource(body), color = palette.secondary, fontSize = 14.sp, lineHeight = 21.sp)
        }
    }
}

@Composable
fun LicensesPage(onOpenLicense: (Library) -> Unit) {
    val palette = LocalPalette.current
    Text(
        stringResource(R.string.licenses_intro),
        color = palette.secondary,
        fontSize = 14.sp,
        lineHeight = 21.sp,
    )
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // A divider comes before every library and one more closes the list, so the six entries
        // give seven dividers.
        LIBRARIES.forEach { library ->
            HorizontalDivider(color = palette.divider)
            // The subtitle is the title resource of the library's license page, so libraries that
            // share a license show the same label.
            LinkRow(library.name, stringResource(library.license.title)) { onOpenLicense(library) }
        }
        HorizontalDivider(color = palette.divider)
    }
}

/**
 * The file is read synchronously during composition. The small monospace font keeps the file's own
 * line layout and column alignment.
 */
@Composable
fun LicenseText(rawId: Int) {
    val context = LocalContext.current
    val text = remember(rawId) {
        // The whole resource is read once per rawId and kept across recompositions; switching
        // license reads the new file.
        context.resources.openRawResource(rawId).bufferedReader().use { it.readText() }
    }
    Text(
        text,
        color = LocalPalette.current.secondary,
        fontSize = 10.sp,
        fontFamily = FontFamily.Monospace,
        lineHeight = 14.sp,
    )
}

/**
 * The whole row is clickable, including its 12dp vertical padding. The weighted column takes all
 * the width left by the arrow icon, which keeps the arrow at the end of the row.
 */
@Composable
fun LinkRow(title: String, subtitle: String? = null, onClick: () -> Unit) {
    val palette = LocalPalette.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(title, color = palette.text, fontSize = 15.sp)
            // The subtitle line appears only for a non-null subtitle, so rows without one stay a
            // single line.
            if (subtitle != null) Text(subtitle, color = palette.tertiary, fontSize = 13.sp)
        }
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, tint = palette.tertiary)
    }
}
