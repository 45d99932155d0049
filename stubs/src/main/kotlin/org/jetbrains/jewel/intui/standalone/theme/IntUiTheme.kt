// Stand-in for Jewel's standalone theme (not served here): a Material 3 light or dark scheme.
package org.jetbrains.jewel.intui.standalone.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

@Composable
fun IntUiTheme(isDark: Boolean = false, content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = if (isDark) darkColorScheme() else lightColorScheme(), content = content)
}
