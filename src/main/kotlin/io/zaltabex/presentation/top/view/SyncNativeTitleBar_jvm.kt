package io.zaltabex.presentation.top.view

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import io.zaltabex.ui.window.frame.LocalFrameWindowScope

@Composable
public fun SyncNativeTitleBarDarkMode(isDark: Boolean) {
    val window = LocalFrameWindowScope.current.window
    // Keyed on isDark, so the client property is rewritten only when the theme flips, not on every
    // recomposition.
    LaunchedEffect(isDark) {
        // Switches the macOS window appearance so the native title bar follows the theme.
        window.rootPane.putClientProperty(
            "apple.awt.application.appearance",
            if (isDark) "NSAppearanceNameDarkAqua" else "NSAppearanceNameAqua",
        )
    }
}
