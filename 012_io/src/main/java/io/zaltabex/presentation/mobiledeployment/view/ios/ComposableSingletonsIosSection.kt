package io.zaltabex.presentation.mobiledeployment.view.ios

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Composable lambdas of IosSection, created once and shared instead of being rebuilt on every composition.
@Suppress("UNCHECKED_CAST")
object `ComposableSingletons$IosSectionKt` {
    /**
     * The first argument is the key the Compose runtime uses to identify this lambda. The second,
     * false, marks it as untracked, which fits because the body captures no values that could
     * change.
     */
    internal val `lambda$2096839156`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        2096839156,
        false,
        @Composable {
            Text(
                text = "What's new in this release?",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.outline
            )
        }) as Function2<Composer, Int, Unit>

    internal val `lambda$_206108722`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -206108722,
        false,
        @Composable {
            InfoBox(
                "iOS deployment requires macOS with Xcode and the Xcode Command Line Tools installed. " +
                    "Run `xcode-select --install` if needed."
            )
        }) as Function2<Composer, Int, Unit>
}
