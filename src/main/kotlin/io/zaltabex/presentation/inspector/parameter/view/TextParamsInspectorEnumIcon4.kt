/*
 * Composable that draws the outlined ElectricalServices icon through ZaltaBexIcon at a fixed 13 dp
 * size.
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
fun TextParamsInspectorEnumIcon4() {
    // A null contentDescription makes Compose treat the icon as decorative, so screen readers
    // announce nothing for it.
    ZaltaBexIcon(
        imageVector = Icons.Outlined.ElectricalServices,
        contentDescription = null,
        modifier = Modifier.size(13.dp)
    )
}
