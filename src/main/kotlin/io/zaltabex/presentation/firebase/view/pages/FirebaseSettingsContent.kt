/*
 * Supplies a 14dp info icon as a composable lambda, tinted with the theme outline colour and with
 * no content description, ready for any () -> Unit slot.
 */
package io.zaltabex.presentation.firebase.view.pages

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import io.zaltabex.ui.icon.ZaltaBexIcon

val firebaseSettingsInfoIcon: @Composable () -> Unit = {
    ZaltaBexIcon(
        imageVector = Icons.Outlined.Info,
        contentDescription = null,
        modifier = Modifier.size(14.dp),
        tint = MaterialTheme.colorScheme.outline,
    )
}
