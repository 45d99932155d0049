/*
 * Lets the user choose, for each child of a lazy list, whether its items come from a fixed number
 * or from the dynamic items of an enclosing lazy list. Which children are shown depends on whether
 * the selected node is the lazy list itself or one of its children. Each row's dropdown offers the
 * fixed choice plus every lazy list above the child, nearest first, and a pick goes straight to
 * the node callbacks. The button's text is derived from the child's current params and those
 * ancestors.
 */
package io.zaltabex.presentation.inspector.dynamicitems.view

import io.zaltabex.presentation.inspector.view.InspectorSectionBar
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.background
import io.zaltabex.domain.model.parameter.LazyColumnTrait
import io.zaltabex.domain.model.parameter.LazyHorizontalGridTrait
import io.zaltabex.domain.model.parameter.LazyRowTrait
import io.zaltabex.domain.model.parameter.lazylist.LazyListChildParams
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNode
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNodeCallbacks

/** The text of the "fixed number" choice. */
const val FIXED_NUMBER_LABEL = "Número fijo"

/** True when [node] is a lazy list (column, row or grid), whose children repeat as items. */
fun isLazyList(node: ComposeNode?): Boolean = node?.trait?.value.let {
    // A null node gives a null trait, which matches none of the three, so the result is false.
    it is LazyColumnTrait || it is LazyRowTrait || it is LazyHorizontalGridTrait
}

/**
 * Where the items of a lazy list come from: for each child of the lazy list [node] (or for [node]
 * itself when it is a lazy list's child), a fixed number of copies or the dynamic items of a lazy
 * list around it. Each choice goes through [ComposeNodeCallbacks.onSetSourceForLazyListChild].
 */
@Composable
fun DynamicItemsInspector(
    project: Project,
    node: ComposeNode,
    composeNodeCallbacks: ComposeNodeCallbacks,
    modifier: Modifier = Modifier,
) {
    // A lazy list takes the first branch even when it sits inside another lazy list, so its own
    // children are listed rather than the node itself.
    val children = when {
        isLazyList(node) -> node.children.toList()
        isLazyList(node.parentNode) -> listOf(node)
        else -> emptyList()
    }
    // Only nodes that are neither a lazy list nor a lazy list's child hide the section; an empty
    // lazy list still shows it, with a hint.
    if (children.isEmpty() && !isLazyList(node)) return
    Column(modifier = modifier.fillMaxWidth()) {
        InspectorSectionBar("ELEMENTOS DINÁMICOS", verticalPadding = 5.dp) {
            DynamicItemsInspectorParts.bindDynamicItemsTooltip()
        }
        if (children.isEmpty()) {
            Text(
                "Añade un hijo a la lista para elegir sus elementos.",
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
            )
        }
        // For a lazy list's child, the first source is that list itself, followed by any lazy
        // lists further up.
        children.forEach { child ->
            // The sources a child can take its items from: the lazy lists it is inside.
            val sources = generateSequence(child.parentNode) { it.parentNode }.filter { isLazyList(it) }.toList()
            val current = child.lazyListChildParams.value
            // Keyed on the child's id, so when the child at this position changes, its menu starts
            // closed.
            var expanded by remember(child.id) { mutableStateOf(false) }
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(child.displayName, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f))
                Box {
                    OutlinedButton(onClick = { expanded = true }) {
                        Text(sourceLabel(current, sources))
                    }
                    DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
                        // Always first in the menu. Each pick closes the menu before the callback
                        // runs.
                        DropdownMenuItem(
                            text = { Text(FIXED_NUMBER_LABEL) },
                            onClick = {
                                expanded = false
                                composeNodeCallbacks.onSetSourceForLazyListChild(child, LazyListChildParams.FixedNumber)
                            },
                        )
                        // Each choice carries the source's node id, not the node itself.
                        sources.forEach { source ->
                            DropdownMenuItem(
                                text = { Text(itemsOfLabel(source)) },
                                onClick = {
                                    expanded = false
                                    composeNodeCallbacks.onSetSourceForLazyListChild(
                                        child,
                                        LazyListChildParams.DynamicItemsSource(source.id),
                                    )
                                },
                            )
                        }
                    }
                }
            }
        }
    }
}

private fun itemsOfLabel(source: ComposeNode) = "Elementos de ${source.displayName}"

/**
 * A source id that is not among the current ancestors, e.g. after the child moved out of that
 * list, falls back to the generic "Elementos dinámicos".
 */
private fun sourceLabel(params: LazyListChildParams, sources: List<ComposeNode>): String = when (params) {
    is LazyListChildParams.FixedNumber -> FIXED_NUMBER_LABEL
    is LazyListChildParams.DynamicItemsSource ->
        sources.firstOrNull { it.id == params.composeNodeId }?.let { itemsOfLabel(it) } ?: "Elementos dinámicos"
}
