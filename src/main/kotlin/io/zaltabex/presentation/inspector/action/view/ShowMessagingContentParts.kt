package io.zaltabex.presentation.inspector.action.view

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.TextFields
import androidx.compose.runtime.Composable

import io.zaltabex.ui.icon.ZaltaBexIcon

// Shared composable lambdas used by ShowMessagingContent; both draw the outlined text-fields icon.
object ShowMessagingContentParts {
    /**
     * Created once with the object, so every caller receives the same lambda instance on each
     * recomposition.
     */
    internal val textFieldsIcon1: @Composable () -> Unit = {
        ZaltaBexIcon(Icons.Outlined.TextFields, null)
    }

    /**
     * Same drawing as the lambda above, but held as a separate instance.
     */
    internal val textFieldsIcon2: @Composable () -> Unit = {
        ZaltaBexIcon(Icons.Outlined.TextFields, null)
    }
}
