/*
 * Draws the outlined electrical-services icon at 13 dp through ZaltaBexIcon.
 */
package io.zaltabex.presentation.inspector.parameter.view

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ElectricalServices
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import io.zaltabex.ui.icon.ZaltaBexIcon

@Composable
private fun ElectricalServicesIcon() = ZaltaBexIcon(
    imageVector = Icons.Outlined.ElectricalServices,
    contentDescription = null,
    modifier = Modifier.size(13.dp)
)
