/*
 * Compose UI for choosing the theme: a row of filter chips, one per DarkThemeSetting entry in
 * declaration order. The chip equal to selectedSetting is drawn selected. A click only reports its
 * setting through onSettingSelected, so the checked chip moves only when the caller passes a new
 * state.
 */
package io.zaltabex.domain.model.settings

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

data class DarkThemeSettingSetterUiState(
    val selectedSetting: DarkThemeSetting,
    val onSettingSelected: (DarkThemeSetting) -> Unit,
)

/** One chip per theme setting; the selected one is checked. */
@Composable
fun DarkThemeSettingSetter(state: DarkThemeSettingSetterUiState, modifier: Modifier = Modifier) {
    Row(modifier) {
        DarkThemeSetting.entries.forEach { setting ->
            FilterChip(
                selected = setting == state.selectedSetting,
                onClick = { state.onSettingSelected(setting) },
                label = { Text(setting.label) },
                modifier = Modifier.padding(end = 8.dp),
            )
        }
    }
}
