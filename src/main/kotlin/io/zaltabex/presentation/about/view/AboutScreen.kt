/*
 * Builds the About screen: a logo scaled to screen density, the app name, a version section, and a
 * button that opens a license dialog listing `LibraryData.libraries`. `VersionCell` loads the
 * installed and remote version once, when it enters composition. It offers a check-for-updates
 * button only when online updates are possible, and an upgrade button only when billing is
 * available. Each dialog calls the shared "dialog shown" callback while it is open, and the "all
 * closed" callback when it is dismissed.
 */
package io.zaltabex.presentation.about.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp

import io.zaltabex.ZaltaBex_Logo_Symbol
import io.zaltabex.Res
import io.zaltabex.check_updates_button_label
import io.zaltabex.disclaimer_all_libraries_you_love
import io.zaltabex.no_updates_available
import io.zaltabex.upgrade_button_label
import io.zaltabex.data.about.BillingService
import io.zaltabex.data.about.SoftwareUpdateService
import io.zaltabex.data.about.VersionInfo
import io.zaltabex.platform.auth.LocalKMAuthUser
import io.zaltabex.platform.ui.openInBrowser
import io.zaltabex.ui.LocalOnAllDialogsClosed
import io.zaltabex.ui.LocalOnAnyDialogIsShown
import io.zaltabex.ui.popup.LicenseDialog
import io.zaltabex.ui.popup.SimpleConfirmationDialog

import kotlinx.coroutines.launch

import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.resources.stringResource

@Composable
fun AboutScreen(modifier: Modifier = Modifier) {
    // Worked example: a density of 2.0 gives scale 1.0, and a density of 3.0 gives 1.5.
    val density = LocalDensity.current
    // Logo scale follows the display density
    val scale = (density.density / 2);

    // Held with `remember`, so the flag survives recomposition but resets when the screen leaves
    // composition.
    var showLicenseDialog by remember { mutableStateOf(false) }

    val user = LocalKMAuthUser.current
    // Null when no user is signed in. The null is passed on to `VersionCell`, which forwards it to
    // the pricing link request.
    val accessToken = user?.accessToken

    Column(modifier = modifier) {

        Image(painter = painterResource(Res.drawable.ZaltaBex_Logo_Symbol),
            modifier = Modifier.scale(scale),
            contentDescription = "ZaltaBex logo")

        Text(text = "ZaltaBex",
             style = MaterialTheme.typography.displaySmall,
             modifier = Modifier.padding(bottom = 24.dp))

        VersionCell(accessToken)

        TextButton(onClick = { showLicenseDialog = true },
            modifier = Modifier.padding(top = 8.dp)) {
            Text(stringResource(Res.string.disclaimer_all_libraries_you_love))
        }
    }

    val onAnyDialogIsShown = LocalOnAnyDialogIsShown.current
    val onAllDialogsClosed = LocalOnAllDialogsClosed.current

    if (showLicenseDialog) {
        // Runs in the composable body, so it fires on every recomposition while the dialog is
        // open, not just once.
        onAnyDialogIsShown()
        LicenseDialog(LibraryData.libraries) {
            // Clearing the flag first removes the dialog on the next recomposition; then the host
            // is told that all dialogs are closed.
            showLicenseDialog = false
            onAllDialogsClosed()
        }
    }
}

@Composable
private fun VersionCell(accessToken: String?) {
    val coroutineScope = rememberCoroutineScope()
    val updateService = remember { SoftwareUpdateService() }
    // Null until the first load finishes, which keeps "Checking version..." on screen.
    var currentVersion by remember { mutableStateOf<VersionInfo?>(null) }
    var remoteVersion by remember { mutableStateOf<VersionInfo?>(null) }
    var noUpdatesAvailableDialogOpen by remember { mutableStateOf(false) }
    // The `Unit` key makes this run only once per entry into composition. The two calls run one
    // after the other, so `remoteVersion` stays null until the installed version has been read.
    LaunchedEffect(Unit) {
        coroutineScope.launch {
            currentVersion = updateService.getCurrentVersion()
            remoteVersion = updateService.checkForUpdates()
        }
    }

    Column() {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(text = "App version", style = MaterialTheme.typography.titleMedium)
            Spacer(Modifier.size(8.dp))
            Text(text = currentVersion?.version ?: "Checking version...",
                 style = MaterialTheme.typography.bodyMedium)
        }

        // Evaluated on each recomposition. When it returns false, no update button is drawn at
        // all.
        if (updateService.canDoOnlineUpdates()) {
            TextButton(onClick = {
                    if (remoteVersion?.isUpdateAvailable == true) {
                        updateService.triggerUpdateUI()
                    } else {
                        noUpdatesAvailableDialogOpen = true
                    }
                }) {
                Text(stringResource(Res.string.check_updates_button_label))
            }
        }
        // Remembered so the same `BillingService` instance is reused across recompositions.
        val billingService = remember { BillingService() }
        if (billingService.isAvailable()) {
            TextButton(onClick = {
                    coroutineScope.launch {
                        // Runs in the screen's coroutine scope. If no link comes back, the `?.let`
                        // skips opening the browser.
                        billingService.createPricingTableLink(accessToken)
                            ?.let { url -> openInBrowser(url) }
                    }
                }) {
                Text(stringResource(Res.string.upgrade_button_label))
            }
        }

        val onAnyDialogIsShown = LocalOnAnyDialogIsShown.current
        val onAllDialogsClosed = LocalOnAllDialogsClosed.current

        // Discard and dismiss do the same thing: both clear the flag and signal that all dialogs
        // are closed.
        if (noUpdatesAvailableDialogOpen) {
            onAnyDialogIsShown()
            SimpleConfirmationDialog(dialogText = stringResource(Res.string.no_updates_available),
                                     onDiscard = {
                                         noUpdatesAvailableDialogOpen = false
                                         onAllDialogsClosed()
                                     },
                                     onDismiss = {
                                         noUpdatesAvailableDialogOpen = false
                                         onAllDialogsClosed()
                                     },
                                     confirmtext = "Ok",
                                     contentColor = MaterialTheme.colorScheme.primary)
        }

    }
}
