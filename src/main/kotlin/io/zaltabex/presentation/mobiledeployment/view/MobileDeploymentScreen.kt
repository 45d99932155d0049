package io.zaltabex.presentation.mobiledeployment.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import io.zaltabex.domain.mobiledeployment.model.DeploymentStatus
import io.zaltabex.domain.mobiledeployment.model.MobileDeploymentTab
import io.zaltabex.domain.model.project.Project
import io.zaltabex.presentation.mobiledeployment.view.android.AndroidSection
import io.zaltabex.presentation.mobiledeployment.view.ios.IosSection
import io.zaltabex.presentation.mobiledeployment.view.ios.WarningBanner
import io.zaltabex.presentation.mobiledeployment.viewmodel.MobileDeploymentContract
import io.zaltabex.presentation.mobiledeployment.viewmodel.MobileDeploymentContract.Event
import io.zaltabex.presentation.mobiledeployment.viewmodel.MobileDeploymentViewModel

/**
 * The settings page for publishing the app: the Android or iOS release form on the left, and on
 * the right the deploy button (Stop while a deploy runs), the status and the live build log.
 * [onEvent] is called whenever the deployment settings changed and the project should be saved.
 */
@Composable
fun MobileDeploymentScreen(
    project: Project,
    currentUserId: String,
    onEvent: () -> Unit,
) {
    val viewModel = viewModel(key = "mobile-deployment-${project.id}") {
        MobileDeploymentViewModel(project, currentUserId)
    }
    val state by viewModel.state.collectAsState()

    LaunchedEffect(viewModel) {
        viewModel.effect.collect(MobileDeploymentEffectCollector(onSaveProject = onEvent))
    }

    Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
        Text("Mobile Deployment", style = MaterialTheme.typography.titleMedium)
        PrimaryTabRow(
            selectedTabIndex = state.activeTab.ordinal,
            modifier = Modifier.width(320.dp).padding(vertical = 8.dp),
        ) {
            MobileDeploymentTab.entries.forEach { tab ->
                Tab(
                    selected = state.activeTab == tab,
                    onClick = { viewModel.setEvent(Event.OnTabChanged(tab)) },
                    text = { Text(tab.label) },
                )
            }
        }
        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.spacedBy(24.dp),
        ) {
            Box(modifier = Modifier.weight(1f).fillMaxHeight().verticalScroll(rememberScrollState())) {
                when (state.activeTab) {
                    MobileDeploymentTab.Android -> AndroidSection(
                        config = state.androidConfig,
                        onConfigChanged = { viewModel.setEvent(Event.OnAndroidConfigChanged(it)) },
                        serviceAccountUploadState = state.serviceAccountUploadState,
                        onServiceAccountFilePicked = { viewModel.setEvent(Event.OnServiceAccountFilePicked(it)) },
                        signingAlias = state.signingAlias,
                        hasSigningKey = state.signingKeystorePassword.isNotEmpty(),
                        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                    )
                    MobileDeploymentTab.Ios -> Column(
                        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                        verticalArrangement = Arrangement.spacedBy(16.dp),
                    ) {
                        WarningBanner {
                            "iOS deployment requires macOS with Xcode and the Xcode Command Line Tools installed. " +
                                "Run `xcode-select --install` if needed."
                        }
                        IosSection(
                            config = state.iosConfig,
                            onConfigChanged = { viewModel.setEvent(Event.OnIosConfigChanged(it)) },
                            apiKeyUploadState = state.apiKeyUploadState,
                            onApiKeyFilePicked = { viewModel.setEvent(Event.OnApiKeyFilePicked(it)) },
                        )
                    }
                }
            }
            DeployPanel(
                state = state,
                onEvent = viewModel::setEvent,
                modifier = Modifier.width(380.dp).fillMaxHeight(),
            )
        }
    }
}

@Composable
private fun DeployPanel(
    state: MobileDeploymentContract.State,
    onEvent: (Event) -> Unit,
    modifier: Modifier = Modifier,
) {
    val status = state.deploymentStatus
    val isAndroid = state.activeTab == MobileDeploymentTab.Android
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (status is DeploymentStatus.InProgress) {
                OutlinedButton(
                    onClick = { onEvent(Event.OnStopDeployment) },
                    content = MobileDeploymentScreenParts.stopButtonContent,
                )
            } else {
                Button(onClick = { onEvent(if (isAndroid) Event.OnDeployAndroid else Event.OnDeployIos) }) {
                    Text(if (isAndroid) "Deploy to Google Play" else "Submit to App Store")
                }
            }
            if (isAndroid && state.builtAabPath != null) {
                OutlinedButton(
                    onClick = { onEvent(Event.OnDownloadAab) },
                    content = MobileDeploymentScreenParts.downloadAabButtonContent,
                )
            }
        }
        DeploymentStatusLine(status, lastLogLine = state.buildLog.lastOrNull())
        BuildLog(lines = state.buildLog, modifier = Modifier.fillMaxWidth().weight(1f))
    }
}

@Composable
private fun DeploymentStatusLine(status: DeploymentStatus, lastLogLine: String?) {
    when (status) {
        DeploymentStatus.Idle -> Text(
            "Listo para publicar",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        is DeploymentStatus.InProgress -> Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            CircularProgressIndicator(modifier = Modifier.size(14.dp), strokeWidth = 2.dp)
            // The log's newest line says which step is running.
            Text(lastLogLine ?: status.step, style = MaterialTheme.typography.bodySmall, maxLines = 1)
        }
        is DeploymentStatus.Success -> Text(
            "✓ ${status.message}",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.primary,
        )
        is DeploymentStatus.Failure -> Text(
            "✗ ${status.message}",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.error,
        )
    }
}

@Composable
private fun BuildLog(lines: List<String>, modifier: Modifier = Modifier) {
    val listState = rememberLazyListState()
    // Follows the newest line while the log grows.
    LaunchedEffect(lines.size) {
        if (lines.isNotEmpty()) listState.animateScrollToItem(lines.lastIndex)
    }
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(8.dp),
        color = MaterialTheme.colorScheme.surfaceVariant,
    ) {
        if (lines.isEmpty()) {
            Text(
                "The build log appears here.",
                modifier = Modifier.padding(12.dp),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        } else {
            SelectionContainer {
                LazyColumn(state = listState, modifier = Modifier.padding(12.dp)) {
                    items(lines) { line ->
                        Text(line, style = MaterialTheme.typography.labelSmall, fontFamily = FontFamily.Monospace)
                    }
                }
            }
        }
    }
}
