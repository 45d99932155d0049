package io.zaltabex.presentation.firebase.view.organisms

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha

/**
 * A lambda value rather than a function, so it can be passed as-is wherever a parameterless
 * composable is expected.
 */
val firebaseProjectIdLabel: @Composable () -> Unit = {
    Text(
        modifier = Modifier.alpha(0.7f),
        text = "Firebase Project ID",
        style = MaterialTheme.typography.bodySmall,
    )
}
