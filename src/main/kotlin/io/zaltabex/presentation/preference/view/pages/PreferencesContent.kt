/*
 * Builds a preferences page for a project with three parts: an app identity editor, a dark theme
 * setter, and a picker for the screen shown to users who are not logged in. PreferencesContent
 * gets a PreferencesViewModel, collects its state, and passes callbacks down to the child
 * composables. Each callback wraps the user's choice in a PreferencesContract event and sends it
 * through setEvent. The children read current values straight from the Project and report changes
 * only through those callbacks. Typing in the identity fields stays local until Confirm is
 * pressed.
 */
package io.zaltabex.presentation.preference.view.pages

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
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
import io.zaltabex.Res
import io.zaltabex.initial_screen_description
import io.zaltabex.initial_screen_not_logged_in_description
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.findScreenOrNull
import io.zaltabex.domain.model.project.appscreen.screen.Screen
import io.zaltabex.domain.model.settings.DarkThemeSettingSetter
import io.zaltabex.presentation.preference.viewmodel.PreferencesContract
import io.zaltabex.presentation.preference.viewmodel.PreferencesViewModel
import io.zaltabex.presentation.view.common.Tooltip
import io.zaltabex.presentation.view.organisms.propertyeditor.BasicDropdownPropertyEditor
import io.zaltabex.ui.icon.ZaltaBexIcon
import org.jetbrains.compose.resources.stringResource

@Composable
fun PreferencesContent(project: Project, KMAuthUser: KMAuthUser?, modifier: androidx.compose.ui.Modifier = androidx.compose.ui.Modifier) {
    // The factory lambda runs only when no PreferencesViewModel exists yet for the current owner,
    // so an existing instance keeps the project and user it was created with.
    val viewModel = viewModel { PreferencesViewModel(project, KMAuthUser) }
    val state by viewModel.state.collectAsState()

    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp)
    ) {
        Text(text = "App Details",
            modifier = Modifier.padding(end = 8.dp),
            style = MaterialTheme.typography.titleLarge
            )

        Spacer(modifier = Modifier.height(16.dp))

        // Keying remember on viewModel keeps the same lambda instances across recompositions, so
        // the children get stable parameters; a new view model produces new lambdas.
        val onAppNameChanged = remember(viewModel) { { name: String -> viewModel.setEvent(PreferencesContract.Event.AppNameChanged(name)) } }
        val onPackageNameChanged = remember(viewModel) { { name: String -> viewModel.setEvent(PreferencesContract.Event.PackageNameChanged(name)) } }

        AppIdentitySection(
            project = project,
            onAppNameChanged = onAppNameChanged,
            onPackageNameChanged = onPackageNameChanged
        )

        Spacer(modifier = Modifier.height(24.dp))

        // The dark theme setter appears only once the view model state holds a non-null darkTheme
        // value.
        state.darkTheme?.let { DarkThemeSettingSetter(it) }

        // This callback is stable per view model, like the identity callbacks.
        val onLoginScreenChanged = remember(viewModel) { { screen: Screen -> viewModel.setEvent(PreferencesContract.Event.LoginScreenChanged(screen)) } }

        InitialScreenContent(
            project = project,
            onLoginScreenChanged = onLoginScreenChanged
        )
    }
}

/**
 * Displays editable [Project.name] (app name) and [Project.packageName] (Android package / id).
 * Values apply on confirm only; Cancel restores the values from [project].
 */
@Composable
private fun AppIdentitySection(
    project: Project,
    onAppNameChanged: (String) -> Unit,
    onPackageNameChanged: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The drafts are keyed on project.id, so they survive recomposition and reset when a different
    // project is shown. A new name under the same id does not refresh the draft.
    var appName by remember(project.id) { mutableStateOf(project.name) }
    var packageName by remember(project.id) { mutableStateOf(project.packageName) }

    Column(modifier = modifier) {
        Text(
            text = "App identity",
            style = MaterialTheme.typography.titleSmall,
            color = MaterialTheme.colorScheme.onBackground,
            modifier = Modifier.padding(bottom = 12.dp),
        )

        OutlinedTextField(
            value = appName,
            onValueChange = { appName = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("App name") },
            placeholder = { Text("My App") },
            supportingText = { Text("Name shown for the app") },
            singleLine = true,
        )

        Spacer(modifier = Modifier.height(4.dp))

        OutlinedTextField(
            value = packageName,
            onValueChange = { packageName = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Package name") },
            placeholder = { Text("com.example.app") },
            supportingText = { Text("Android package / application id") },
            singleLine = true,
        )

        Spacer(modifier = Modifier.height(8.dp))

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top,
        ) {
            // Reset copies both fields back from the project and discards unconfirmed typing. It
            // is rebuilt whenever the project instance changes, so it always reads the current
            // values.
            val reset = remember(project) {
                {
                    appName = project.name
                    packageName = project.packageName
                }
            }
            OutlinedButton(onClick = reset) { Text("Cancel") }
            Spacer(modifier = Modifier.width(8.dp))
            // Both drafts are trimmed and reported independently. Blank results are skipped, so a
            // field cleared to spaces never reaches the view model. For example, "  My App " with
            // a package of "   " sends only AppNameChanged("My App").
            val confirm = {
                val n = appName.trim()
                val p = packageName.trim()
                if (n.isNotEmpty()) onAppNameChanged(n)
                if (p.isNotEmpty()) onPackageNameChanged(p)
            }
            FilledTonalButton(onClick = confirm) { Text("Confirm") }
        }
    }
}

@Composable
fun InitialScreenContent(
    project: Project,
    onLoginScreenChanged: (Screen) -> Unit,
    modifier: androidx.compose.ui.Modifier = androidx.compose.ui.Modifier
) {
    Column(
        modifier = modifier.padding(top = 16.dp)
    ) {
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            // The same resource text serves as both the tooltip and the icon description.
            val initialScreenDesc = stringResource(Res.string.initial_screen_description)
            Text(text = "Initial screen",
                modifier = Modifier.padding(end = 8.dp, bottom = 4.dp),
                color = MaterialTheme.colorScheme.onBackground,
                style = MaterialTheme.typography.titleSmall
            )

            Tooltip(initialScreenDesc) {
                ZaltaBexIcon(Icons.Outlined.Info, initialScreenDesc)
            }
        }

        // The screens list is rebuilt on every recomposition, so the dropdown always reflects the
        // project's current screens.
        val actualScreensList = project.screenHolder.screens
        // The leading blank entry stands for "no login screen"
        val screens = listOf(Screen(name = "")) + actualScreensList

        // This is null when no login screen id is set or when the stored id matches no screen in
        // the project.
        val currentLoginScreen = project.screenHolder.loginScreenId.value?.let { findScreenOrNull(project, it) }
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            // The dropdown index is ignored here; only the chosen Screen is forwarded. Picking the
            // blank entry forwards the placeholder Screen.
            val onChange = remember(onLoginScreenChanged) { { _: Int, screen: Screen ->
                onLoginScreenChanged(screen)
            } }

            val notLoggedInDesc = stringResource(Res.string.initial_screen_not_logged_in_description)
            // The items and the screens list share one order, so screens[index] resolves the
            // chosen name back to its Screen. selectedIndex searches by id. If nothing matches,
            // indexOfFirst returns -1 and coerceAtLeast(0) turns that into 0, which is the blank
            // entry.
            BasicDropdownPropertyEditor(
                project = project,
                items = screens.map { it.name },
                onItemSelected = { index, _ -> onChange(index, screens[index]) },
                modifier = Modifier.width(280.dp).padding(end = 8.dp),
                label = "Not logged in",
                selectedIndex = screens.indexOfFirst { it.id == currentLoginScreen?.id }.coerceAtLeast(0),
            )

            // The second tooltip explains the not-logged-in choice next to the dropdown.
            Tooltip(notLoggedInDesc) {
                ZaltaBexIcon(Icons.Outlined.Info, notLoggedInDesc)
            }

        }
    }
}
