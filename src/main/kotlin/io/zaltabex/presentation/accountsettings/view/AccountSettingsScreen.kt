/*
 * Renders an account settings screen backed by AccountSettingsViewModel. The view model's state
 * flow is collected here, and user choices go back only as events passed to setEvent. The theme
 * selector shows the stored dark theme setting and reports changes as OnThemeChanged events. An
 * advanced section, opened and closed by local UI state, shows the Java home path read-only and
 * marks when that path came from an environment variable.
 */
package io.zaltabex.presentation.accountsettings.view

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.keyframes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import io.zaltabex.Res
import io.zaltabex.advanced_settings
import io.zaltabex.java_home_description
import io.zaltabex.settings
import io.zaltabex.domain.model.settings.DarkThemeSettingSetter
import io.zaltabex.domain.model.settings.DarkThemeSettingSetterUiState
import io.zaltabex.domain.model.settings.PathSetting
import io.zaltabex.domain.model.settings.PathSetting.FromEnvVar
import io.zaltabex.presentation.accountsettings.viewmodel.AccountSettingsContract
import io.zaltabex.presentation.accountsettings.viewmodel.AccountSettingsViewModel
import io.zaltabex.presentation.view.common.Tooltip
import io.zaltabex.ui.icon.ZaltaBexIcon
import io.zaltabex.ui.textfield.SmallOutlinedTextField
import io.zaltabex.ui.utils.TreeExpander
import org.jetbrains.compose.resources.stringResource

@Composable
fun AccountSettingsScreen(
    modifier: Modifier = Modifier,
) {

    // viewModel with an initializer creates the view model once per ViewModelStoreOwner and
    // returns the same instance on later recompositions, so its state outlives recomposition.
    val vm = viewModel { AccountSettingsViewModel() }
    // Delegated with by, so each read of state.settings below subscribes this composable, and
    // every new emission recomposes it.
    val state by vm.state.collectAsState()

    Column(modifier) {

        Text(
            text = stringResource(Res.string.settings),
            modifier = Modifier.padding(bottom = 24.dp),
            style = MaterialTheme.typography.displaySmall
        )

        // The selection comes only from view model state, and the callback changes nothing
        // locally, so the shown theme changes only after the view model emits state with a new
        // composeBuilderDarkThemeSetting.
        DarkThemeSettingSetter(
            state = DarkThemeSettingSetterUiState(
                selectedSetting = state.settings.composeBuilderDarkThemeSetting,
                onSettingSelected = {
                    vm.setEvent(AccountSettingsContract.Event.OnThemeChanged(it))
                }
            )
        )

        Spacer(Modifier.size(24.dp))

        // Kept with remember rather than in the view model, so the section starts collapsed and is
        // collapsed again whenever this composable leaves composition and returns.
        var advancedSettingsOpen by remember { mutableStateOf(false) }

        // The whole row and the expander both flip the same flag, so clicking the label text also
        // opens or closes the section, and the clip gives the click ripple rounded corners.
        Row(
            modifier = Modifier
                .padding(end = 8.dp)
                .clip(RoundedCornerShape(8.dp))
                .clickable { advancedSettingsOpen = !advancedSettingsOpen },
            verticalAlignment = Alignment.CenterVertically
        ) {
            TreeExpander(
                expanded = advancedSettingsOpen,
                onClick = { advancedSettingsOpen = !advancedSettingsOpen }
            )
            Text(
                text = stringResource(Res.string.advanced_settings),
                color = MaterialTheme.colorScheme.secondary,
                style = MaterialTheme.typography.bodyMedium
            )
        }

        // The advanced content is added or removed entirely by this condition; the inner
        // animateContentSize animates only size changes of that Column while it is shown, over 200
        // ms.
        if (advancedSettingsOpen) {
            Column(
                modifier = Modifier.animateContentSize(
                    animationSpec = keyframes { durationMillis = 200 }
                )
            ) {
                AdvancedSettingsContent(
                    javaHomePath = state.settings.javaHome
                )
            }
        }
    }
}

/**
 * The Java home setting is nullable; when it is null the field below shows an empty string and the
 * environment variable label is omitted.
 */
@Composable
private fun AdvancedSettingsContent(
    javaHomePath: PathSetting?,
    modifier: Modifier = Modifier
) {

    Column(modifier) {

        Spacer(Modifier.size(16.dp))

        Row(
            modifier = Modifier.padding(bottom = 8.dp),
            verticalAlignment = Alignment.Bottom
        ) {

            Text(
                text = "Java Home",
                modifier = Modifier.padding(end = 8.dp),
                style = MaterialTheme.typography.titleSmall
            )

            val javaHomeDesc = stringResource(Res.string.java_home_description)
            Tooltip(javaHomeDesc) {
                ZaltaBexIcon(
                    icon = Icons.Outlined.Info,
                    contentDescription = javaHomeDesc,
                    tint = MaterialTheme.colorScheme.secondary,
                )
            }

            // The label appears only for FromEnvVar; any other PathSetting subtype, or null, shows
            // the path alone.
            if (javaHomePath is FromEnvVar) {
                Text(
                    text = "(Set from Environment Variable)",
                    modifier = Modifier.padding(start = 16.dp),
                    color = MaterialTheme.colorScheme.tertiary,
                    style = MaterialTheme.typography.titleSmall
                )
            }
        }

        // Display-only field; edits are ignored
        SmallOutlinedTextField(
            value = javaHomePath?.path() ?: "",
            onValueChange = {},
            modifier = Modifier.width(880.dp),
            enabled = true,
            readOnly = true,
            maxLines = 1
        )
    }
}
