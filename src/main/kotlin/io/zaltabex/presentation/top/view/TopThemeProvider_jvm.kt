/*
 * Wraps screen content in the Jewel IntUi theme, using the light or dark variant that useDarkTheme
 * selects. Inside the theme it turns off press and hover indication and then applies
 * ProvideLazyTreeStyle around the content.
 */
package io.zaltabex.presentation.top.view

import androidx.compose.foundation.LocalIndication
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import io.zaltabex.ui.jewel.ProvideLazyTreeStyle
import org.jetbrains.jewel.intui.standalone.theme.IntUiTheme

@Composable
public fun ProvideTopScreenTheme(
    useDarkTheme: Boolean,
    content: @Composable () -> Unit,
) {
    // Both providers below sit inside the theme, so content receives the theme and their values
    // together.
    IntUiTheme(useDarkTheme) {
        // Disables the default press/hover indication for everything below.
        CompositionLocalProvider(LocalIndication provides NoOpIndicationNodeFactory) {
            ProvideLazyTreeStyle { content() }
        }
    }
}
