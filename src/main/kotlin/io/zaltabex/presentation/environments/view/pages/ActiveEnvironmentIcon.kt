/*
 * Draws a 16 dp status icon for an environment: a primary-tinted check circle when active,
 * otherwise an outline-tinted empty radio circle.
 */
package io.zaltabex.presentation.environments.view.pages

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.RadioButtonUnchecked
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Clase para icono de environment activo.
 */
internal class ActiveEnvironmentIcon(private val isActive: Boolean) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val icon = if (isActive) Icons.Default.CheckCircle else Icons.Default.RadioButtonUnchecked
        // The description names the current state when active and the available action when not.
        val desc = if (isActive) "Activo" else "Activar"
        val tint = if (isActive) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outline
        Icon(
            icon,
            contentDescription = desc,
            modifier = Modifier.size(16.dp),
            tint = tint
        )
    }
}
