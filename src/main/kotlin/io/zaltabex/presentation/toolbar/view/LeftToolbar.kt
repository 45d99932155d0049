/*
 * Draws the left toolbar, a row with a leading gap and one icon button that toggles the AI chat
 * dialog. The button's label string is loaded once and reused for both the tooltip text and the
 * icon's accessibility description. Clicks go straight to the supplied callback.
 */
package io.zaltabex.presentation.toolbar.view

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import io.zaltabex.Res
import io.zaltabex.ai_open_assistant
import io.zaltabex.platform.keyboard.ctrlKeyStr
import io.zaltabex.presentation.view.common.Tooltip
import io.zaltabex.presentation.view.icons.ZaltaBexIcons
import io.zaltabex.presentation.view.icons.dragbuildericons.NounAi
import io.zaltabex.ui.modifier.hoverIconClickable
import org.jetbrains.compose.resources.stringResource

@Composable
fun LeftToolbar(
    onToggleVisibilityOfAiChatDialog: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The test tag lets UI tests find this row, and it is added after the caller's modifier.
    Row(
        modifier = modifier.testTag("Toolbar"),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // Fixed 32 dp gap before the button.
        Spacer(modifier = Modifier.width(32.dp))

        val openAiAssistant = stringResource(Res.string.ai_open_assistant)

        // Adds a Ctrl+K shortcut hint to the label shown on hover, using the platform's
        // ctrlKeyStr.
        Tooltip(text = "$openAiAssistant ($ctrlKeyStr + K)") {
            // Padding comes before background and clickable, so the 6 dp margin lies outside both
            // the rounded surface and the click area.
            Box(
                modifier = Modifier
                    .padding(6.dp)
                    .background(
                        color = MaterialTheme.colorScheme.surface,
                        shape = RoundedCornerShape(4.dp)
                    )
                    .clickable { onToggleVisibilityOfAiChatDialog() }
                    .hoverIconClickable(),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = ZaltaBexIcons.NounAi,
                    contentDescription = openAiAssistant
                )
            }
        }
    }
}
