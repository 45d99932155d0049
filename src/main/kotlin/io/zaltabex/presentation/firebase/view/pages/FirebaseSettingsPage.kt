/*
 * Builds the Firebase settings page from two view models, one for Google sign-in and one for the
 * project's Firebase connection, each read through its state flow. The sign-in state gates the
 * project id editor. Changes of the connection state decide when the Firebase app info is read
 * again from the Project, which holds it outside Compose state. Once a Firebase project id is
 * stored, appResults merges the stored apps with the last API result into one row per platform.
 * Sign-in buttons send events to the auth view model, while the editor talks to the Firebase view
 * model.
 */
package io.zaltabex.presentation.firebase.view.pages

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.sunildhiman90.kmauth.core.KMAuthUser
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.firebase.FirebaseAppInfo
import io.zaltabex.domain.model.project.firebase.FirebaseConnectedStatus
import io.zaltabex.presentation.firebase.view.organisms.FirebaseProjectIdEditor
import io.zaltabex.presentation.firebase.view.organisms.firebaseProjectIdLabel
import io.zaltabex.presentation.firebase.viewmodel.FirebaseAuthContract
import io.zaltabex.presentation.firebase.viewmodel.FirebaseAuthViewModel
import io.zaltabex.presentation.firebase.viewmodel.FirebaseViewModel
import io.zaltabex.presentation.firebase.viewmodel.model.FirebaseApiAppResult
import io.zaltabex.presentation.firebase.viewmodel.model.FirebaseApiResultState
import io.zaltabex.presentation.firebase.viewmodel.model.FirebaseGoogleAuthState

/**
 * Firebase settings: the Google account the Firebase and Cloud APIs are called with, the
 * project's Firebase project (typed, browsed, or created) and the apps registered in it.
 */
@Composable
fun FirebaseSettingsContent(project: Project, currentUser: KMAuthUser, modifier: Modifier = Modifier) {
    // Without a key, each factory lambda runs only when the current view model store has no
    // instance of that class yet; later calls, even with another project or user, return the
    // existing one.
    val authViewModel = viewModel { FirebaseAuthViewModel() }
    val firebaseViewModel = viewModel { FirebaseViewModel(project, currentUser) }
    val authState by authViewModel.state.collectAsState()
    val firebaseState by firebaseViewModel.state.collectAsState()
    // The holder is no snapshot state: it is read again whenever the connection state changes.
    val appInfo = remember(firebaseState.connectionState) { project.firebaseAppInfoHolder.firebaseAppInfo }
    // Only a SignedIn state enables the project id editor; Loading and Error count as signed out.
    val signedIn = authState.authState is FirebaseGoogleAuthState.SignedIn

    Column(
        modifier = modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Firebase", style = MaterialTheme.typography.titleLarge)
            Spacer(Modifier.width(8.dp))
            StatusChip(appInfo.connectedStatus)
        }
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            firebaseSettingsInfoIcon()
            Text(
                "Sign in with the Google account that owns your Firebase projects, then connect one to this app.",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }

        GoogleAccountSection(authState.authState) { authViewModel.setEvent(it) }
        HorizontalDivider()

        firebaseProjectIdLabel()
        FirebaseProjectIdEditor(firebaseAppInfo = appInfo, isEnabled = signedIn, viewModel = firebaseViewModel)
        if (!signedIn) {
            Text("Sign in to connect a project.", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.outline)
        }

        // The app rows and their console links depend on a project id, so the section stays hidden
        // until one is stored.
        if (appInfo.firebaseProjectId != null) {
            HorizontalDivider()
            Text("Apps", style = MaterialTheme.typography.titleSmall)
            // Always three rows, Android, iOS and Web in that order, whether or not each app is
            // registered.
            appResults(appInfo, firebaseState.apiResultState).forEach { AppResultRow(it) }
        }
    }
}

/**
 * NotSignedIn and Error both offer SignIn. A signed-in account can be changed or signed out, each
 * through its own event.
 */
@Composable
private fun GoogleAccountSection(state: FirebaseGoogleAuthState, onEvent: (FirebaseAuthContract.Event) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        when (state) {
            FirebaseGoogleAuthState.NotSignedIn ->
                Button(onClick = { onEvent(FirebaseAuthContract.Event.SignIn) }) { Text("Sign in with Google") }
            FirebaseGoogleAuthState.Loading -> {
                CircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp)
                Text("Signing in…", style = MaterialTheme.typography.bodySmall)
            }
            is FirebaseGoogleAuthState.SignedIn -> {
                // weight with fill = false lets a long email shrink to leave room for the two
                // buttons, while a short one keeps its natural width.
                Text(state.email, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f, fill = false))
                OutlinedButton(onClick = { onEvent(FirebaseAuthContract.Event.ChangeAccount) }) { Text("Change account") }
                OutlinedButton(onClick = { onEvent(FirebaseAuthContract.Event.SignOut) }) { Text("Sign out") }
            }
            is FirebaseGoogleAuthState.Error -> {
                Text(state.message, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                Button(onClick = { onEvent(FirebaseAuthContract.Event.SignIn) }) { Text("Try again") }
            }
        }
    }
}

/**
 * Picks the background, border and text colours and a label for the status; NotConnected follows
 * the theme's colours, and the other two use fixed ones.
 */
@Composable
private fun StatusChip(status: FirebaseConnectedStatus) {
    val colors = MaterialTheme.colorScheme
    val quad = when (status) {
        FirebaseConnectedStatus.Connected -> Quad(Color(0x2243A047), Color(0xFF43A047), Color(0xFF2E7D32), "Connected")
        FirebaseConnectedStatus.PartiallyConnected -> Quad(Color(0x22FB8C00), Color(0xFFFB8C00), Color(0xFFE65100), "Partially connected")
        FirebaseConnectedStatus.NotConnected -> Quad(colors.surfaceContainer, colors.outlineVariant, colors.onSurfaceVariant, "Not connected")
    }
    Text(
        quad.label,
        color = quad.color,
        style = MaterialTheme.typography.labelSmall,
        modifier = Modifier.clip(RoundedCornerShape(8.dp)).background(quad.bg)
            .border(1.dp, quad.border, RoundedCornerShape(8.dp)).padding(horizontal = 8.dp, vertical = 2.dp),
    )
}

@Composable
private fun AppResultRow(result: FirebaseApiAppResult) {
    Column(Modifier.padding(vertical = 2.dp)) {
        Text(result.appDisplayName() ?: "", style = MaterialTheme.typography.bodyMedium)
        // Loading wins over success, and anything neither loading nor successful shows the failure
        // message. Example: a success with bundle b and a console link shows both joined by a dot;
        // a null bundle is dropped by listOfNotNull.
        val detail = when {
            result.isLoading -> result.loadingMessage
            result.isSuccess -> listOfNotNull(result.appBundleName(), result.firebaseConsoleUrl()).joinToString("  ·  ")
            else -> result.failureMessage
        }
        Text(
            detail ?: "",
            style = MaterialTheme.typography.bodySmall,
            color = if (result.isSuccess || result.isLoading) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.error,
        )
    }
    // The spacer is emitted into the caller's Column, which also spaces its children by 12dp, so
    // consecutive rows end up about 26dp apart (12 + 2 + 12).
    Spacer(Modifier.height(2.dp))
}

/** One result per platform: registered (with its package / bundle id), being registered, or not registered. */
private fun appResults(info: FirebaseAppInfo, apiState: FirebaseApiResultState): List<FirebaseApiAppResult> {
    // One Loading state marks all three rows as loading, whatever each app's registration.
    val loading = apiState is FirebaseApiResultState.Loading
    // Points at the Firebase console's general settings for the project; it is used only once the
    // id is known to be non-null in the caller.
    val consoleUrl = "https://console.firebase.google.com/project/${info.firebaseProjectId}/settings/general"
    fun result(name: String, registered: Boolean, bundle: String?) = object : FirebaseApiAppResult {
        // A registered app counts as success only while nothing is loading.
        override val isSuccess = registered && !loading
        override val isLoading = loading
        // A Failure message replaces Not registered, but only rows that are not successful show
        // it. Example: Android registered, iOS not, and state Failure("quota"): Android shows its
        // package name and link, while iOS shows quota.
        override val failureMessage = (apiState as? FirebaseApiResultState.Failure)?.message ?: "Not registered"
        override val loadingMessage = "Registering…"
        override fun appDisplayName() = name
        override fun appBundleName() = bundle
        override fun firebaseConsoleUrl() = consoleUrl
    }
    return listOf(
        result("Android", info.androidApp != null, info.androidApp?.metadata?.packageName),
        result("iOS", info.iOSApp != null, info.iOSApp?.metadata?.bundleId),
        result("Web", info.webApp != null, info.webApp?.metadata?.displayName),
    )
}
