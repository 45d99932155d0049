/*
 * Renders one collapsible entry of a modifier inspector list. The entry has a header row with an
 * expand toggle, the modifier's display name, a visibility toggle, an optional drag indicator and
 * a delete button, and the caller's editor content appears below the header only while expanded. A
 * composition local carries the reorderable list's item scope. When ProvideModifierReorderAllowed
 * supplies that scope, the container makes the header a drag handle and the header shows a drag
 * icon; otherwise neither happens. Deletion is forwarded to
 * ComposeNodeCallbacks.onModifierRemovedAt from a coroutine scoped to the container's composition.
 */
package io.zaltabex.presentation.inspector.modifier.view

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.keyframes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.DragIndicator
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import io.zaltabex.Res
import io.zaltabex.domain.model.modifier.ModifierWrapper
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNode
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNodeCallbacks
import io.zaltabex.presentation.view.common.Tooltip
import io.zaltabex.remove_modifier
import io.zaltabex.tap_to_hide
import io.zaltabex.tap_to_show
import io.zaltabex.toggle_visibility
import io.zaltabex.ui.icon.ZaltaBexIcon
import io.zaltabex.ui.icon.ZaltaBexIconButton
import io.zaltabex.ui.modifier.hoverIconClickable
import io.zaltabex.ui.utils.TreeExpander

import kotlinx.coroutines.launch

import org.jetbrains.compose.resources.stringResource

import sh.calvin.reorderable.ReorderableCollectionItemScope

/**
 * Defaults to null, so any composable outside a provider sees no reorder scope, and both the
 * container and the header treat null as reordering being unavailable.
 */
internal val LocalReorderableCollectionItemScope = compositionLocalOf<ReorderableCollectionItemScope?> { null }

@Composable
internal fun ProvideModifierReorderAllowed(
    reorderableCollectionItemScope: ReorderableCollectionItemScope,
    content: @Composable (() -> Unit)
) = CompositionLocalProvider(LocalReorderableCollectionItemScope providesDefault reorderableCollectionItemScope) {
    content()
}

@Composable
internal fun ModifierInspectorContainer(
    node: ComposeNode,
    wrapper: ModifierWrapper,
    modifierIndex: Int,
    composeNodeCallbacks: ComposeNodeCallbacks,
    onVisibilityToggleClicked: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable (() -> Unit)
) {
    // Expansion is local to this call site: it starts collapsed and is reset whenever the entry
    // leaves composition, because it is not stored in the wrapper.
    var expanded by remember { mutableStateOf(false) }

    Column(
        modifier = modifier
            .padding(end = 8.dp)
            .animateContentSize(
                animationSpec = keyframes {
                    // Animate the size change over 100ms.
                    durationMillis = 100
                }
            )
    ) {
        val coroutineScope = rememberCoroutineScope()
        val reorderScope = LocalReorderableCollectionItemScope.current

        // The keys include modifierIndex, so after the list reorders, the recreated lambda removes
        // the modifier at its new position rather than a stale index captured earlier. The removal
        // runs in a launched coroutine, not inline in the click handler.
        val onDelete: () -> Unit = remember(coroutineScope, composeNodeCallbacks, node, modifierIndex) {
            {
                coroutineScope.launch {
                    composeNodeCallbacks.onModifierRemovedAt(
                        node,
                        modifierIndex
                    )
                }
            }
        }

        // Both branches pass the same arguments. Only the reorder branch adds draggableHandle, and
        // because it is applied to the whole header row, the entire row acts as the drag grip as
        // well as the expand target.
        if (reorderScope != null) {
            ModifierInspectorHeaderRow(
                expanded = expanded,
                wrapper = wrapper,
                onExpandButtonClicked = { expanded = expanded.not() },
                onDeleteButtonClicked = onDelete,
                onVisibilityToggleClicked = onVisibilityToggleClicked,
                modifier = with(reorderScope) {
                    // draggableHandle is a member extension of ReorderableCollectionItemScope,
                    // which is why it is reached through with(reorderScope).
                    Modifier.draggableHandle()
                }
            )
        } else {
            ModifierInspectorHeaderRow(
                expanded = expanded,
                wrapper = wrapper,
                onExpandButtonClicked = { expanded = expanded.not() },
                onDeleteButtonClicked = onDelete,
                onVisibilityToggleClicked = onVisibilityToggleClicked
            )
        }
        // When collapsed, content is not composed at all, so any state remembered inside it is
        // discarded on each collapse.
        if (expanded) {
            content()
        }
    }
}

@Composable
internal fun ModifierInspectorHeaderRow(
    expanded: Boolean,
    wrapper: ModifierWrapper,
    onExpandButtonClicked: () -> Unit,
    onDeleteButtonClicked: () -> Unit,
    onVisibilityToggleClicked: () -> Unit,
    modifier: Modifier = Modifier
) {
    // clip comes before clickable so the click indication is bounded by the rounded corners.
    // Clicking the row and clicking the TreeExpander both call onExpandButtonClicked.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .clickable(onClick = onExpandButtonClicked),
        verticalAlignment = Alignment.CenterVertically
    ) {
        TreeExpander(
            expanded = expanded,
            onExpandToggleClick = onExpandButtonClicked
        )
        Text(
            wrapper.displayName(),
            modifier = Modifier.padding(vertical = 8.dp),
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.bodySmall
        )
        // The weighted spacer takes the remaining width, pushing the icons to the row's end.
        Spacer(Modifier.weight(1f))
        // The icon and its description both follow wrapper.visible: a visible modifier shows the
        // open eye with the tap_to_hide text, and a hidden one shows the crossed eye with
        // tap_to_show.
        val visibilityIcon = if (wrapper.visible.value) Icons.Outlined.Visibility else Icons.Outlined.VisibilityOff
        val visibilityIconContentDesc = if (wrapper.visible.value) stringResource(Res.string.tap_to_hide) else stringResource(Res.string.tap_to_show)
        Tooltip(stringResource(Res.string.toggle_visibility)) {
            ZaltaBexIconButton(
                onClick = onVisibilityToggleClicked,
                modifier = Modifier
                    .hoverIconClickable(),
                content = {
                    ZaltaBexIcon(
                        icon = visibilityIcon,
                        contentDescription = visibilityIconContentDesc,
                        tint = MaterialTheme.colorScheme.secondary
                    )
                }
            )
        }
        // Reads the same local as the container, so the drag icon appears exactly when the row was
        // given the drag handle. The icon is decorative, hence the null description.
        val reorderScope = LocalReorderableCollectionItemScope.current
        if (reorderScope != null) {
            ZaltaBexIcon(
                icon = Icons.Outlined.DragIndicator,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.secondary
            )
        }

        // One string serves as both the tooltip text and the icon's accessibility description.
        val removeIconContentDesc = stringResource(Res.string.remove_modifier)
        Tooltip(removeIconContentDesc) {
            ZaltaBexIconButton(
                onClick = onDeleteButtonClicked,
                modifier = Modifier
                    .hoverIconClickable(),
                content = {
                    ZaltaBexIcon(
                        icon = Icons.Outlined.Delete,
                        contentDescription = removeIconContentDesc,
                        tint = MaterialTheme.colorScheme.error
                    )
                }
            )
        }
    }
}
