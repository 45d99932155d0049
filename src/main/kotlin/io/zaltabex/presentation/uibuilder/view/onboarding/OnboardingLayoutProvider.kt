/*
 * Supplies onboarding layout offsets to a Compose subtree through a composition local, so readers
 * outside any provider get a default OnboardingLayoutOffsets().
 */
package io.zaltabex.presentation.uibuilder.view.onboarding

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Because this local is static, changing the provided value recomposes the whole provided content,
 * not only the places that read it.
 */
val LocalOnboardingLayoutOffsets = staticCompositionLocalOf { OnboardingLayoutOffsets() }

@Composable
fun ProvideOnboardingLayoutOffsets(
    offsets: OnboardingLayoutOffsets = OnboardingLayoutOffsets(),
    content: @Composable () -> Unit
) {
    CompositionLocalProvider(LocalOnboardingLayoutOffsets provides offsets) {
        content()
    }
}
