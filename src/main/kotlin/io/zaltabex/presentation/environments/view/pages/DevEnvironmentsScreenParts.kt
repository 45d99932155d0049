/*
 * Supplies shared Compose content lambdas for the environments screen: add and delete icons, an
 * add-variable button body, and a wrapper that pads given content at the bottom.
 */
package io.zaltabex.presentation.environments.view.pages

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * As an object, each lambda is created once and reused wherever it is referenced.
 */
internal object DevEnvironmentsScreenParts {
    val addEnvironmentIcon: @Composable () -> Unit = @Composable {
        Icon(
            Icons.Default.Add,
            "Agregar",
            Modifier.size(16.dp)
        )
    }

    /**
     * The error tint is read from the theme during composition, so it follows the active color
     * scheme.
     */
    val deleteEnvironmentIcon: @Composable () -> Unit = @Composable {
        Icon(
            Icons.Default.Delete,
            "Eliminar",
            Modifier.size(14.dp),
            MaterialTheme.colorScheme.error
        )
    }

    /**
     * Calls the passed content inside a Box with 2.dp bottom padding, aligned top-start.
     */
    val bottomPaddedContent: @Composable (@Composable () -> Unit) -> Unit = @Composable { inner ->
        Box(
            modifier = Modifier.padding(bottom = 2.dp),
            contentAlignment = Alignment.TopStart
        ) {
            inner()
        }
    }

    /**
     * The RowScope receiver means it can be invoked only inside a row-style slot; the icon gets a
     * null description since the text beside it labels the button.
     */
    val addVariableButtonContent: @Composable RowScope.() -> Unit = @Composable {
        Icon(
            Icons.Default.Add,
            null,
            Modifier.size(14.dp)
        )
        Spacer(Modifier.width(4.dp))
        Text(
            "Add Variable",
            style = MaterialTheme.typography.labelMedium
        )
    }

    /**
     * Same as `deleteEnvironmentIcon` except for the tint: outline instead of error.
     */
    val deleteVariableIcon: @Composable () -> Unit = @Composable {
        Icon(
            Icons.Default.Delete,
            "Eliminar",
            Modifier.size(14.dp),
            MaterialTheme.colorScheme.outline
        )
    }
}
