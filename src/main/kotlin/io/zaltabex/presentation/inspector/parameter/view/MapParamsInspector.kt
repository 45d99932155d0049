/*
 * Renders the inspector controls for a node whose trait is a MapTrait. It shows dropdowns for
 * marker count, marker icon, marker color, map type and map style, and text fields for latitude,
 * longitude and zoom. Each control reads its current value from the trait. On a change, it passes
 * a copy of the trait with only that one field replaced to composeNodeCallbacks.onTraitUpdated.
 * The function keeps no state of its own, so a new value appears only after the caller supplies
 * the updated trait on recomposition.
 */
package io.zaltabex.presentation.inspector.parameter.view

import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import io.zaltabex.domain.model.parameter.MapMarkerColor
import io.zaltabex.domain.model.parameter.MapMarkerIcon
import io.zaltabex.domain.model.parameter.MapStyle
import io.zaltabex.domain.model.parameter.MapTrait
import io.zaltabex.domain.model.parameter.MapType
import io.zaltabex.domain.model.parameter.NumMarkers
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNode
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNodeCallbacks
import io.zaltabex.editor.validator.FloatValidator
import io.zaltabex.presentation.view.organisms.propertyeditor.BasicDropdownPropertyEditor
import io.zaltabex.ui.InspectorRow
import io.zaltabex.ui.propertyeditor.BasicEditableTextProperty

@Composable
fun MapParamsInspector(project: Project,  node: ComposeNode,  composeNodeCallbacks: ComposeNodeCallbacks) {
    // The unchecked cast throws a ClassCastException if the node's trait is not a MapTrait, so
    // callers must only show this inspector for map nodes.
    val trait = node.trait.value as MapTrait

    SectionHeader("MAP")

    InspectorRow("Num Markers") {
        // The selected index comes from the enum ordinal, and the callback indexes entries with
        // the picked position, so dropdown positions follow enum declaration order: picking
        // position 2 stores NumMarkers.entries[2].
        BasicDropdownPropertyEditor(
            project = project,
            items = NumMarkers.entries,
            onItemSelected = { index, _ ->
                composeNodeCallbacks.onTraitUpdated(node, trait.copy(numMarkers = NumMarkers.entries[index]))
            },
            modifier = Modifier.width(140.dp),
            label = "",
            selectedIndex = trait.numMarkers.ordinal,
            dense = true,
        )
    }

    // Marker settings only apply when markers are shown
    if (trait.numMarkers != NumMarkers.None) {
        // The other dropdowns in this inspector follow the same ordinal-to-entries mapping and
        // pass the same fixed width, empty label and dense flag.
        InspectorRow("Marker Icon") {
            BasicDropdownPropertyEditor(
                project = project,
                items = MapMarkerIcon.entries,
                onItemSelected = { index, _ ->
                    composeNodeCallbacks.onTraitUpdated(node, trait.copy(markerIcon = MapMarkerIcon.entries[index]))
                },
                modifier = Modifier.width(140.dp),
                label = "",
                selectedIndex = trait.markerIcon.ordinal,
                dense = true,
            )
        }

        // Hiding these rows does not reset the trait: choosing None copies only numMarkers, so the
        // previous icon and color stay stored and reappear when markers are turned back on.
        InspectorRow("Marker Color") {
            BasicDropdownPropertyEditor(
                project = project,
                items = MapMarkerColor.entries,
                onItemSelected = { index, _ ->
                    composeNodeCallbacks.onTraitUpdated(node, trait.copy(markerColor = MapMarkerColor.entries[index]))
                },
                modifier = Modifier.width(140.dp),
                label = "",
                selectedIndex = trait.markerColor.ordinal,
                dense = true,
            )
        }
    }

    SectionHeader("STYLE")

    InspectorRow("Map Type") {
        BasicDropdownPropertyEditor(
            project = project,
            items = MapType.entries,
            onItemSelected = { index, _ ->
                composeNodeCallbacks.onTraitUpdated(node, trait.copy(mapType = MapType.entries[index]))
            },
            modifier = Modifier.width(140.dp),
            label = "",
            selectedIndex = trait.mapType.ordinal,
            dense = true,
        )
    }

    InspectorRow("Map Style") {
        BasicDropdownPropertyEditor(
            project = project,
            items = MapStyle.entries,
            onItemSelected = { index, _ ->
                composeNodeCallbacks.onTraitUpdated(node, trait.copy(mapStyle = MapStyle.entries[index]))
            },
            modifier = Modifier.width(140.dp),
            label = "",
            selectedIndex = trait.mapStyle.ordinal,
            dense = true,
        )
    }

    SectionHeader("LOCATION")

    InspectorRow("Latitude") {
        // The text shown is the Double's toString, so a stored 37.0 appears as "37.0" rather than
        // "37".
        BasicEditableTextProperty(
            value = trait.latitude.toString(),
            onValueChange = {
                composeNodeCallbacks.onTraitUpdated(node, trait.copy(latitude = it.toDoubleOrNull() ?: trait.latitude))
            },
            label = "",
            validator = FloatValidator()::validate,
            modifier = Modifier.width(120.dp),
            singleLine = true,
        )
    }

    InspectorRow("Longitude") {
        BasicEditableTextProperty(
            value = trait.longitude.toString(),
            onValueChange = {
                composeNodeCallbacks.onTraitUpdated(node, trait.copy(longitude = it.toDoubleOrNull() ?: trait.longitude))
            },
            label = "",
            validator = FloatValidator()::validate,
            modifier = Modifier.width(120.dp),
            singleLine = true,
        )
    }

    InspectorRow("Zoom", true) {
        BasicEditableTextProperty(
            value = trait.zoom.toString(),
            onValueChange = {
                composeNodeCallbacks.onTraitUpdated(node, trait.copy(zoom = it.toFloatOrNull() ?: trait.zoom))
            },
            label = "",
            validator = FloatValidator()::validate,
            modifier = Modifier.width(80.dp),
            singleLine = true,
        )
    }
}
