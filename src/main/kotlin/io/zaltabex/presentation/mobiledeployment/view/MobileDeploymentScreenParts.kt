/*
 * Holds reusable button-row content for the mobile deployment screen. Each lambda draws a 16 dp
 * icon, a 6 dp gap and a labelMedium text, laid out inside the caller's RowScope.
 */
package io.zaltabex.presentation.mobiledeployment.view

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Because the RowScope receiver is required, these lambdas can only be invoked from a row content
 * slot such as a button's content. The icons pass a null content description, so the label text is
 * left to describe the button. As vars, either can be reassigned, changing what every later
 * composition that reads it draws.
 */
object MobileDeploymentScreenParts {

    // Button content: stop icon followed by the "Stop" label.
    internal var stopButtonContent: @Composable RowScope.() -> Unit =
        {
            Icon(
                imageVector = Icons.Filled.Stop,
                contentDescription = null,
                modifier = Modifier.size(16.dp)
            )
            Spacer(modifier = Modifier.width(6.dp))
            Text(
                text = "Stop",
                style = MaterialTheme.typography.labelMedium
            )
        }

    // Button content: download icon followed by the "AAB" label.
    internal var downloadAabButtonContent: @Composable RowScope.() -> Unit =
        {
            Icon(
                imageVector = Icons.Filled.Download,
                contentDescription = null,
                modifier = Modifier.size(16.dp)
            )
            Spacer(modifier = Modifier.width(6.dp))
            Text(
                text = "AAB",
                style = MaterialTheme.typography.labelMedium
            )
        }
}
