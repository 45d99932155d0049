/*
 * Renders a scrollable settings page for editing a project's Google Maps API keys for Android, iOS
 * and Web. It gets a GoogleMapsViewModel built from the project and user, collects its state and
 * shows one ApiKeyField per platform. Each field displays the matching key from state and sends
 * every edit back to the view model as a change event. The text on screen therefore changes only
 * after the view model emits a new state.
 */
package io.zaltabex.presentation.googlemaps.view.pages

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.compose.runtime.collectAsState
import com.sunildhiman90.kmauth.core.KMAuthUser
import io.zaltabex.domain.model.project.Project
import io.zaltabex.presentation.googlemaps.viewmodel.GoogleMapsContract
import io.zaltabex.presentation.googlemaps.viewmodel.GoogleMapsViewModel

@Composable
fun GoogleMapsSettingsContent(
    project: Project,
    KMAuthUser: KMAuthUser?,
    modifier: Modifier = Modifier
) {
    // The factory lambda runs only when the current ViewModelStoreOwner has no GoogleMapsViewModel
    // yet, so a later project or KMAuthUser passed here is ignored while the cached instance
    // lives.
    val viewModel = viewModel<GoogleMapsViewModel> {
        GoogleMapsViewModel(project, KMAuthUser)
    }
    // Every new emission from state recomposes the page, and all three field values are read from
    // it.
    val state by viewModel.state.collectAsState()

    // Padding comes after verticalScroll, so the 24 dp inset sits inside the scrolling area and
    // scrolls with the content.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(24.dp)
    ) {
        Text("Google Maps", style = MaterialTheme.typography.titleLarge)
        Spacer(Modifier.height(4.dp))
        Text(
            text  = "Configure your Google Maps API keys for each target platform. " +
                    "Get them at console.cloud.google.com → Maps SDK.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )
        Spacer(Modifier.height(24.dp))

        // remember(viewModel) keeps one callback instance across recompositions until the view
        // model changes, so the field is not handed a new lambda on every keystroke.
        ApiKeyField(
            label       = "Android API Key",
            hint        = "AIzaSy…",
            value       = state.androidApiKey,
            onValueChange = remember(viewModel) {
                { v: String ->
                    viewModel.setEvent(GoogleMapsContract.Event.AndroidApiKeyChanged(v))
                }
            }
        )

        Spacer(Modifier.height(16.dp))

        ApiKeyField(
            label       = "iOS API Key",
            hint        = "AIzaSy…",
            value       = state.iosApiKey,
            onValueChange = remember(viewModel) {
                { v: String ->
                    viewModel.setEvent(GoogleMapsContract.Event.IosApiKeyChanged(v))
                }
            }
        )

        Spacer(Modifier.height(16.dp))

        ApiKeyField(
            label       = "Web API Key",
            hint        = "AIzaSy…",
            value       = state.webApiKey,
            onValueChange = remember(viewModel) {
                { v: String ->
                    viewModel.setEvent(GoogleMapsContract.Event.WebApiKeyChanged(v))
                }
            }
        )
    }
}

/**
 * This field is stateless because it stores no text of its own: it always shows value and depends
 * on the caller to feed the edited string back through state.
 */
@Composable
private fun ApiKeyField(
    label:         String,
    hint:          String,
    value:         String,
    onValueChange: (String) -> Unit
) {
    Column {
        Text(
            text     = label,
            style    = MaterialTheme.typography.labelMedium,
            color    = MaterialTheme.colorScheme.onSurface,
            modifier = Modifier.padding(bottom = 6.dp)
        )
        // The hint appears as a dimmed placeholder only while value is empty, and singleLine keeps
        // a pasted key on one row.
        OutlinedTextField(
            value         = value,
            onValueChange = onValueChange,
            modifier      = Modifier.fillMaxWidth(),
            placeholder   = {
                Text(
                    text  = hint,
                    color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f)
                )
            },
            singleLine    = true,
        )
    }
}
