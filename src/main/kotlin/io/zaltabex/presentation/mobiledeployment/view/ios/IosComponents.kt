/*
 * Two small display pieces for the iOS deployment screens: a requirement line with a check icon
 * and a tinted warning note. Both only draw what they are given; they hold no state and report no
 * clicks.
 */
package io.zaltabex.presentation.mobiledeployment.view.ios

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircleOutline
import androidx.compose.material.icons.filled.WarningAmber
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** One line of a requirements list, marked with a check icon. Nothing here checks the requirement. */
@Composable
internal fun RequirementItem(text: String) {
    // Icon and text share one line, centred vertically and 8 dp apart.
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null content description marks the icon as decorative, so screen readers read only the
        // text beside it.
        Icon(
            imageVector = Icons.Filled.CheckCircleOutline,
            contentDescription = null,
            modifier = Modifier.size(14.dp),
            tint = MaterialTheme.colorScheme.primary,
        )
        Text(text = text, style = MaterialTheme.typography.bodySmall)
    }
}

/** A highlighted note; [content] gives its text. */
@Composable
internal fun WarningBanner(content: () -> String) {
    // The note spans the full width; tertiaryContainer behind and onTertiaryContainer for icon and
    // text keep its colours paired under any theme.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(8.dp),
        color = MaterialTheme.colorScheme.tertiaryContainer,
    ) {
        // The Row is not centred vertically, so on a note that wraps the icon stays level with the
        // first line.
        Row(
            modifier = Modifier.padding(12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Icon(
                imageVector = Icons.Filled.WarningAmber,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = MaterialTheme.colorScheme.onTertiaryContainer,
            )
            // The content lambda runs each time this Row composes, so the text can be built from
            // current values.
            Text(
                text = content(),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onTertiaryContainer,
            )
        }
    }
}
