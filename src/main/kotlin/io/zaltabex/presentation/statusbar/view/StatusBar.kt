/*
 * Draws the editor's one-line status strip from a StatusBarUiState. Each state chooses a leading
 * indicator and a text color. Normal draws neither an indicator nor text, but the strip keeps its
 * fixed height.
 */
package io.zaltabex.presentation.statusbar.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material.icons.outlined.OpenInBrowser
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import io.zaltabex.platform.ui.statusbar.StatusBarUiState

/**
 * Set on the row as its test tag, so tests can find the bar.
 */
const val STATUS_BAR_TEST_TAG = "StatusBar"

/** The editor's bottom line: the running step with a spinner, or the last run's or download's result. */
@Composable
fun StatusBar(statusBarUiState: StatusBarUiState, modifier: Modifier = Modifier) {
    val colors = MaterialTheme.colorScheme
    Row(
        modifier = modifier.fillMaxWidth().height(28.dp).padding(horizontal = 12.dp).testTag(STATUS_BAR_TEST_TAG),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The when both draws the leading spinner or icon inside the Row and yields the text and
        // its color. Because the when is used as an expression without an else branch, it must
        // cover every StatusBarUiState case.
        val (text, color) = when (statusBarUiState) {
            StatusBarUiState.Normal -> "" to colors.onSurfaceVariant
            is StatusBarUiState.Loading -> {
                CircularProgressIndicator(Modifier.size(14.dp), strokeWidth = 2.dp)
                statusBarUiState.message to colors.onSurface
            }
            is StatusBarUiState.Failure -> {
                Icon(Icons.Outlined.ErrorOutline, null, Modifier.size(16.dp), tint = colors.error)
                statusBarUiState.message to colors.error
            }
            is StatusBarUiState.Success -> {
                Icon(Icons.Outlined.CheckCircle, null, Modifier.size(16.dp), tint = Color(0xFF2E7D32))
                statusBarUiState.message to colors.onSurface
            }
            StatusBarUiState.JsBrowserRunSuccess -> {
                Icon(Icons.Outlined.OpenInBrowser, null, Modifier.size(16.dp), tint = Color(0xFF2E7D32))
                "The app is running in the web browser" to colors.onSurface
            }
        }
        // Long messages are cut to one line ending in an ellipsis, which keeps the bar at its 28
        // dp height.
        Text(text, color = color, style = MaterialTheme.typography.bodySmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}
