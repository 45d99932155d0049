/*
 * Lets the user choose the Firebase project to connect, or create one, entirely through
 * FirebaseViewModel. The screen collects the view model's state and branches on the connection
 * state to show one of four things: a load button, a progress row, an error with a retry, or the
 * project lists. Every click or keystroke leaves as an Event passed to setEvent, and nothing is
 * kept locally, so the screen changes only when the view model publishes a new state. ProjectLists
 * finds the Cloud projects still lacking Firebase by subtracting the Firebase project ids, and the
 * create form is redrawn from state.createForm after each edit.
 */
package io.zaltabex.presentation.firebase.view.pages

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
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import io.zaltabex.domain.firebase.model.CreateProjectForm
import io.zaltabex.domain.firebase.usecases.CreateAndConnectFirebaseProjectUseCase
import io.zaltabex.presentation.firebase.viewmodel.FirebaseContract.Event
import io.zaltabex.presentation.firebase.viewmodel.FirebaseViewModel
import io.zaltabex.presentation.firebase.viewmodel.model.FirebaseConnectionState

/**
 * The project browser shown over the Firebase settings: the account's Firebase projects (connect
 * one), its Cloud projects without Firebase (add Firebase and connect), and a form that creates a
 * new Cloud project with Firebase and connects it.
 */
@Composable
fun FirebaseConnectionScreen(viewModel: FirebaseViewModel, onCancel: () -> Unit) {
    val state by viewModel.state.collectAsState()
    Column(Modifier.fillMaxSize().padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Firebase projects", style = MaterialTheme.typography.titleLarge, modifier = Modifier.weight(1f))
            TextButton(onClick = onCancel) { Text("Cancel") }
        }
        when (val connection = state.connectionState) {
            // Connected shares the load button with Idle, so after connecting the user can load
            // the lists again and pick another project.
            FirebaseConnectionState.Idle, is FirebaseConnectionState.Connected ->
                Button(onClick = { viewModel.setEvent(Event.LoadProjects) }) { Text("Load projects") }
            // All four busy states share one progress row; its text is statusMessage, or a generic
            // label while that is null.
            FirebaseConnectionState.LoadingProjects,
            FirebaseConnectionState.CreatingProject,
            FirebaseConnectionState.AddingFirebase,
            FirebaseConnectionState.Connecting -> Row(verticalAlignment = Alignment.CenterVertically) {
                CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
                Spacer(Modifier.size(8.dp))
                Text(state.statusMessage ?: "Working…", style = MaterialTheme.typography.bodyMedium)
            }
            is FirebaseConnectionState.Error -> Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(connection.message, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium)
                // Retrying sends the same LoadProjects event as the first load.
                Button(onClick = { viewModel.setEvent(Event.LoadProjects) }) { Text("Reload projects") }
            }
            is FirebaseConnectionState.ProjectsLoaded -> ProjectLists(connection, state.createForm, viewModel)
        }
    }
}

/**
 * Shows the Firebase projects, then the Cloud projects that lack Firebase, then the create form,
 * all in one lazy list so they scroll together.
 */
@Composable
private fun ProjectLists(loaded: FirebaseConnectionState.ProjectsLoaded, form: CreateProjectForm, viewModel: FirebaseViewModel) {
    // A set makes each membership test below a hash lookup. Example: Firebase ids {a} and Cloud
    // projects [a, b] leave only b in withoutFirebase.
    val firebaseIds = loaded.firebaseProjects.map { it.projectId }.toSet()
    val withoutFirebase = loaded.gcpProjects.filter { it.projectId !in firebaseIds }
    LazyColumn(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        item { Text("Firebase projects", style = MaterialTheme.typography.titleSmall) }
        // The placeholder is added only for an empty list, and items over an empty list adds
        // nothing, so exactly one of the two shows.
        if (loaded.firebaseProjects.isEmpty()) item { Empty("No Firebase projects in this account.") }
        // The fb- and gcp- prefixes keep this section's item keys distinct from the other
        // section's, since keys in one lazy list must be unique.
        items(loaded.firebaseProjects, key = { "fb-" + it.projectId }) { project ->
            ProjectRow(project.displayName, project.projectId, "Connect") {
                viewModel.setEvent(Event.ConnectExistingProject(project.projectId))
            }
        }
        item { HorizontalDivider(Modifier.padding(vertical = 6.dp)) }
        item { Text("Google Cloud projects without Firebase", style = MaterialTheme.typography.titleSmall) }
        if (withoutFirebase.isEmpty()) item { Empty("None.") }
        items(withoutFirebase, key = { "gcp-" + it.projectId }) { project ->
            ProjectRow(project.displayName, project.projectId, "Add Firebase") {
                // Only the Cloud project id is sent; adding Firebase and connecting happen in the
                // view model.
                viewModel.setEvent(Event.AddFirebaseToExistingGcpProject(project.projectId))
            }
        }
        item { HorizontalDivider(Modifier.padding(vertical = 6.dp)) }
        item { CreateProjectFormView(form, viewModel) }
    }
}

/**
 * The text fields show the form held in the view model's state. Each change sends a copy with one
 * field replaced, so typed text appears only when a later state carries the updated form.
 */
@Composable
private fun CreateProjectFormView(form: CreateProjectForm, viewModel: FirebaseViewModel) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Create a new project with Firebase", style = MaterialTheme.typography.titleSmall)
        OutlinedTextField(
            value = form.displayName,
            onValueChange = { viewModel.setEvent(Event.UpdateForm(form.copy(displayName = it))) },
            label = { Text("Display name") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        // Recomputed on each recomposition; a non-null message marks the field as an error and
        // replaces the full-id hint.
        val idError = form.projectIdError()
        OutlinedTextField(
            value = form.projectId,
            onValueChange = { viewModel.setEvent(Event.UpdateForm(form.copy(projectId = it.trim()))) },
            label = { Text("Project ID") },
            suffix = { Text(CreateAndConnectFirebaseProjectUseCase.PROJECT_ID_SUFFIX) },
            isError = idError != null,
            supportingText = { Text(idError ?: "Full ID: ${form.fullProjectId}") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        // CreateNewProject carries no data, so the view model works from its stored form; the
        // button stays disabled while form.isValid is false.
        Button(onClick = { viewModel.setEvent(Event.CreateNewProject) }, enabled = form.isValid) { Text("Create and connect") }
    }
}

@Composable
private fun ProjectRow(displayName: String, projectId: String, action: String, onClick: () -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            // A blank display name falls back to the project id, so such a row shows the id on
            // both lines.
            Text(displayName.ifBlank { projectId }, style = MaterialTheme.typography.bodyMedium)
            Text(projectId, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        OutlinedButton(onClick = onClick) { Text(action) }
    }
}

@Composable
private fun Empty(text: String) {
    Text(text, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.outline)
}
