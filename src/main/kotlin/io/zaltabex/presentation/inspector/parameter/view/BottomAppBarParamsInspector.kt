/*
 * Renders the inspector panel for a bottom app bar node: an add button, one editable row per
 * action icon, and a switch for the floating action button. Every edit goes through
 * ComposeNodeCallbacks.onTraitUpdated, with either the bar node or the individual icon node. The
 * icon list and trait are read once per composition, so rows reflect their state as of that pass.
 */
package io.zaltabex.presentation.inspector.parameter.view

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import io.zaltabex.Res
import io.zaltabex.add_action_icon
import io.zaltabex.domain.model.parameter.BottomAppBarTrait
import io.zaltabex.domain.model.parameter.IconTrait
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.appscreen.screen.composenode.addBottomAppbarActionIcon
import io.zaltabex.domain.model.project.appscreen.screen.composenode.bottomAppBarActionIcons
import io.zaltabex.domain.model.project.appscreen.screen.composenode.removeBottomAppBarActionIcon
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNode
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNodeCallbacks
import io.zaltabex.presentation.inspector.propertyeditor.view.IconPropertyEditor
import io.zaltabex.presentation.view.common.Tooltip
import io.zaltabex.ui.InspectorRow
import io.zaltabex.ui.icon.ZaltaBexIcon
import org.jetbrains.compose.resources.stringResource

@Composable
fun BottomAppBarParamsInspector(
    node: ComposeNode,
    project: Project,
    composeNodeCallbacks: ComposeNodeCallbacks,
) {
    // The cast throws if this inspector is given a node without a BottomAppBarTrait.
    val trait = node.trait.value as BottomAppBarTrait
    val actionIcons = node.bottomAppBarActionIcons

    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        SectionHeader("ACTION ICONS")
        Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.CenterVertically) {
            val contentDesc = stringResource(Res.string.add_action_icon)
            Tooltip(text = contentDesc) {
                val source = remember { MutableInteractionSource() }
                Box(
                    modifier = Modifier.size(24.dp).clip(RoundedCornerShape(6.dp)).border(0.5.dp, MaterialTheme.colorScheme.outlineVariant, RoundedCornerShape(6.dp)).clickable(interactionSource = source, indication = null) { node.addBottomAppbarActionIcon(); composeNodeCallbacks.onTraitUpdated(node, trait) },
                    contentAlignment = Alignment.Center,
                ) { ZaltaBexIcon(Icons.Outlined.Add, contentDesc, Modifier.size(14.dp), MaterialTheme.colorScheme.onSurfaceVariant) }
            }
        }
        val actionIconCount = actionIcons.size
        var currentIconIndex = 0
        // Dividers are drawn only before rows after the first, so three icons give two dividers
        // between them.
        while (currentIconIndex < actionIconCount) {
            if (currentIconIndex > 0) HorizontalDivider(thickness = 0.5.dp, color = MaterialTheme.colorScheme.outlineVariant)
            val icon = actionIcons[currentIconIndex]
            // The lambdas need this fixed copy, since a closure over the var would see its final
            // value; with three icons, deleting any row would pass index 3.
            val iconIndex = currentIconIndex
            // Only the final row gets isLast; with three icons, that is index 2.
            val lastIcon = currentIconIndex == actionIcons.lastIndex
            // Selecting an icon replaces the child's IconTrait with a copy holding the new holder
            // and reports the child node, not the bar. Deleting reports the bar with its unchanged
            // trait. Both casts throw if the child's trait is not an IconTrait, and currentIcon is
            // null when no holder is set.
            InspectorRow("Icon $iconIndex", isLast = lastIcon) { IconPropertyEditor(label="",onIconSelected = { iconTrait -> icon.trait.value = (icon.trait.value as IconTrait).copy(imageVectorHolder = iconTrait); composeNodeCallbacks.onTraitUpdated(icon, icon.trait.value) }, onIconDeleted = { node.removeBottomAppBarActionIcon(iconIndex); composeNodeCallbacks.onTraitUpdated(node, trait) }, currentIcon = (icon.trait.value as IconTrait).imageVectorHolder?.imageVector) }
            currentIconIndex++
        }
        // This divider separates the icon rows from the switch and is drawn even when there are no
        // icons.
        HorizontalDivider(thickness = 0.5.dp, color = MaterialTheme.colorScheme.outlineVariant)
        // The toggle does not change the captured trait; it sends a copy with only showFab
        // changed.
        InspectorRow("Show FAB", isLast = true) { InspectorSwitch(trait.showFab) { composeNodeCallbacks.onTraitUpdated(node, trait.copy(showFab = it)) } }
    }
}
