/*
 * Shows one project's activity log. The screen gets a view model keyed to the project and the
 * user, collects its state, and hands that state and the view model's event handler to a stateless
 * content composable. The content draws a header with a busy spinner and a clear button, then any
 * error, an empty-log message, and one row per entry. Clearing goes through a confirmation dialog
 * that sends OnClearLog only when the user confirms.
 */
package io.zaltabex.presentation.activitylog.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.sunildhiman90.kmauth.core.KMAuthUser
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.activitylog.ActivityLogEntry
import io.zaltabex.presentation.activitylog.viewmodel.ActivityLogContract
import io.zaltabex.presentation.activitylog.viewmodel.ActivityLogViewModel
import io.zaltabex.ui.popup.SimpleConfirmationDialog
import java.text.DateFormat
import java.util.Date

/** The activity log of [project], newest first, with a button that clears it. */
@Composable
fun ActivityLogScreen(project: Project, currentUser: KMAuthUser) {
    // The key holds both ids, so switching project or user creates a new view model instead of
    // reusing the one built for the other pair. The lambda runs only when no view model exists yet
    // for that key.
    val viewModel: ActivityLogViewModel = viewModel(key = "activitylog-${project.id}-${currentUser.id}") {
        ActivityLogViewModel(currentUser, project)
    }
    // collectAsState recomposes the content each time the view model emits a new state.
    val state by viewModel.state.collectAsState()
    ActivityLogContent(state = state, onEvent = viewModel::setEvent)
}

@Composable
private fun ActivityLogContent(
    state: ActivityLogContract.State,
    onEvent: (ActivityLogContract.Event) -> Unit,
) {
    // Whether the confirmation dialog is open. It is local UI state that survives recomposition
    // but is not part of the view model's state.
    var confirmClear by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Historial de actividad", style = MaterialTheme.typography.headlineSmall)
            Spacer(Modifier.weight(1f))
            // One spinner covers both the initial load and a running clear.
            if (state.isLoading || state.isClearing) {
                CircularProgressIndicator(modifier = Modifier.size(24.dp).padding(end = 8.dp))
            }
            // Disabled when nothing is listed or a clear is already running, so a second clear
            // can't be requested while one is in progress.
            OutlinedButton(
                onClick = { confirmClear = true },
                enabled = state.entries.isNotEmpty() && !state.isClearing,
            ) {
                Text("Borrar historial")
            }
        }
        // Falls back to toString when the exception has no message, so the error line is never
        // blank.
        state.exception?.let {
            Text(it.message ?: it.toString(), color = MaterialTheme.colorScheme.error)
        }
        // Shown only after loading ends, so an empty list during loading doesn't read as "no
        // activity".
        if (!state.isLoading && state.entries.isEmpty()) {
            Text("Sin actividad registrada.", style = MaterialTheme.typography.bodyMedium)
        }
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            items(state.entries) { entry ->
                ActivityLogRow(entry)
                // Every entry, the last one included, is followed by a divider.
                HorizontalDivider()
            }
        }
    }

    // Confirming closes the dialog before sending OnClearLog; dismissing only closes it.
    if (confirmClear) {
        SimpleConfirmationDialog(
            dialogText = "¿Borrar todo el historial de actividad de este proyecto?",
            onDiscard = {
                confirmClear = false
                onEvent(ActivityLogContract.Event.OnClearLog)
            },
            onDismiss = { confirmClear = false },
            confirmtext = "Borrar",
            contentColor = MaterialTheme.colorScheme.error,
        )
    }
}

@Composable
private fun ActivityLogRow(entry: ActivityLogEntry) {
    Column(modifier = Modifier.fillMaxWidth()) {
        Text(entry.description, style = MaterialTheme.typography.bodyLarge)
        // A blank user name falls back to the email. If both are blank, the filter below drops the
        // empty part.
        val who = entry.userName.ifBlank { entry.userEmail }
        // Blank parts are removed before joining, so no stray separator appears. For example, a
        // blank author, the category "Edit" and a date give "Edit · <date>". The timestamp is read
        // as epoch milliseconds and formatted in the default locale.
        Text(
            text = listOf(
                who,
                entry.category,
                DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(Date(entry.timestamp)),
            ).filter { it.isNotBlank() }.joinToString(" · "),
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
