/*
 * Renders an inspector editor for a shape value. A row of four chips picks Rectangle, Circle,
 * Rounded or Cut, and for rounded or cut shapes a second section edits the four corner sizes.
 * ShapePropertyEditor keeps the corner sizes in remembered state and hands them to
 * CornerSizeInspector, which reports each edited set of four Dp values back through a callback.
 * That callback stores the values and emits a shape of the same kind through onShapeUpdated. The
 * highlighted chip and the corner section both depend only on initialShape, so the editor follows
 * a choice only once the caller passes the emitted shape back in.
 */
package io.zaltabex.presentation.inspector.propertyeditor.view

import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.BorderInner
import androidx.compose.material.icons.outlined.BorderOuter
import androidx.compose.material.icons.outlined.Circle
import androidx.compose.material.icons.outlined.CropDin
import androidx.compose.material.icons.outlined.Rectangle
import androidx.compose.material.icons.outlined.RoundedCorner
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import io.zaltabex.domain.model.parameter.wrapper.CornerValueHolder
import io.zaltabex.domain.model.parameter.wrapper.ShapeCornerSpec
import io.zaltabex.domain.model.parameter.wrapper.ShapeWrapper
import io.zaltabex.editor.validator.CornerValidator
import io.zaltabex.presentation.inspector.parameter.view.ChipsCard
import io.zaltabex.presentation.inspector.parameter.view.IconChipItem
import io.zaltabex.ui.InspectorRow
import io.zaltabex.ui.propertyeditor.BasicEditableTextProperty

@Composable
fun ShapePropertyEditor(
    initialShape: ShapeWrapper?,
    onShapeUpdated: (ShapeWrapper) -> Unit,
    compact: Boolean = false,
) {
    // Corner sizes are seeded only on first composition: a RoundedCorner(8, 8, 4, 4) start gives
    // 8, 8, 4, 4, while Rectangle, Circle or null gives four zeros. Because remember has no key, a
    // later initialShape doesn't reseed them.
    var cornerValues by remember {
        mutableStateOf(
            when (initialShape) {
                is ShapeWrapper.CutCorner -> CornerValueHolderImpl(
                    initialShape.topStart, initialShape.topEnd,
                    initialShape.bottomEnd, initialShape.bottomStart
                )
                is ShapeWrapper.RoundedCorner -> CornerValueHolderImpl(
                    initialShape.topStart, initialShape.topEnd,
                    initialShape.bottomEnd, initialShape.bottomStart
                )
                else -> CornerValueHolderImpl(0.dp, 0.dp, 0.dp, 0.dp)
            }
        )
    }

    ChipsCard {
        // The list is rebuilt on each recomposition, so the Rounded and Cut entries carry the
        // current corner sizes, and switching from Rounded to Cut keeps the same four values.
        listOf(
            Triple(ShapeWrapper.Rectangle, Icons.Outlined.Rectangle, "Rectangle"),
            Triple(ShapeWrapper.Circle, Icons.Outlined.Circle, "Circle"),
            Triple(
                ShapeWrapper.RoundedCorner(
                    cornerValues.topStart, cornerValues.topEnd,
                    cornerValues.bottomEnd, cornerValues.bottomStart
                ), Icons.Outlined.RoundedCorner, "Rounded"
            ),
            Triple(
                ShapeWrapper.CutCorner(
                    cornerValues.topStart, cornerValues.topEnd,
                    cornerValues.bottomEnd, cornerValues.bottomStart
                ), Icons.Outlined.CropDin, "Cut"
            ),
        ).forEach { (shape, icon, desc) ->
            val isSelected = when (shape) {
                is ShapeWrapper.Rectangle -> initialShape is ShapeWrapper.Rectangle
                is ShapeWrapper.Circle -> initialShape is ShapeWrapper.Circle
                is ShapeWrapper.RoundedCorner -> initialShape is ShapeWrapper.RoundedCorner
                is ShapeWrapper.CutCorner -> initialShape is ShapeWrapper.CutCorner
                else -> false
            }

            // The cut-corner chip shows the square icon turned by 45 degrees.
            val fillModifier = if (icon == Icons.Outlined.CropDin) {
                Modifier.rotate(45f)
            } else Modifier

            // Selection is by kind alone: the Rounded chip is highlighted for any RoundedCorner,
            // whatever its sizes. A click hands the prebuilt shape to onShapeUpdated and leaves
            // local state untouched.
            IconChipItem(
                fillModifier = fillModifier,
                icon = icon,
                description = desc,
                selected = isSelected,
                onClick = { onShapeUpdated(shape) },
            )
        }
    }
    // Rounded and Cut shapes get their corner sizes edited below the chips.
    if (initialShape is ShapeWrapper.RoundedCorner || initialShape is ShapeWrapper.CutCorner) {
        // cornerValues is replaced before the shape is emitted, so the text fields and the Rounded
        // and Cut chips, which all read it, show the new sizes.
        CornerSizeInspector(initialShape, cornerValues) { topStart, topEnd, bottomEnd, bottomStart ->
            cornerValues = CornerValueHolderImpl(topStart, topEnd, bottomEnd, bottomStart)
            // The kind is kept: a CutCorner emits a CutCorner, and anything else reaching here
            // emits a RoundedCorner.
            onShapeUpdated(
                if (initialShape is ShapeWrapper.CutCorner) ShapeWrapper.CutCorner(topStart, topEnd, bottomEnd, bottomStart)
                else ShapeWrapper.RoundedCorner(topStart, topEnd, bottomEnd, bottomStart)
            )
        }
    }
}

/**
 * Switches between one size for all corners and four separate sizes. After each field edit it
 * calls onValidCornersChanged with all four values in topStart, topEnd, bottomEnd, bottomStart
 * order. Displayed sizes come from cornerValues, not initialShape.
 */
@Composable
internal fun CornerSizeInspector(
    initialShape: ShapeWrapper?,
    cornerValues: CornerValueHolder,
    onValidCornersChanged: (topStart: Dp, topEnd: Dp, bottomEnd: Dp, bottomStart: Dp) -> Unit,
) {
    // Starts from the shape's own spec when it implements CornerValueHolder, and from All
    // otherwise; after that only the chips below change it.
    var selectedSpec by remember {
        mutableStateOf(
            when (initialShape) {
                is CornerValueHolder -> initialShape.spec()
                else -> ShapeCornerSpec.All
            }
        )
    }

    InspectorRow("") {
        ChipsCard {
            // Switching mode changes which fields show but emits nothing, so the sizes stay as
            // they are until a field is edited.
            listOf(
                Triple(ShapeCornerSpec.All, Icons.Outlined.BorderOuter, "All"),
                Triple(ShapeCornerSpec.Individual, Icons.Outlined.BorderInner, "Individual"),
            ).forEach { (spec, icon, desc) ->
                IconChipItem(
                    icon = icon,
                    description = desc,
                    selected = selectedSpec == spec,
                    onClick = {
                        selectedSpec = spec
                    }
                )
            }
        }
    }

    when (selectedSpec) {
        // The single field shows topStart truncated by toInt, so 12.7 dp shows as 12. An entry
        // writes that size to all four corners, so corners that differed become equal.
        ShapeCornerSpec.All -> {
            InspectorRow("All", true) {
                // The text is parsed with toFloat, so it must be numeric by the time onValueChange
                // runs.
                BasicEditableTextProperty(
                    value = cornerValues.topStart.value.toInt().toString(),
                    validator = CornerValidator()::validate,
                    onValueChange = { value ->
                        val convertedValue = value.toFloat().dp
                        onValidCornersChanged(
                            convertedValue,
                            convertedValue,
                            convertedValue,
                            convertedValue
                        )
                    },
                    label = "",
                    modifier = Modifier.width(80.dp),
                    placeholder = "0",
                    singleLine = true,
                )
            }
        }

        // Each field replaces one corner and resends the other three from cornerValues.
        ShapeCornerSpec.Individual -> {
            InspectorRow("Top start") {
                BasicEditableTextProperty(
                    value = cornerValues.topStart.value.toInt().toString(),
                    validator = CornerValidator()::validate,
                    onValueChange = { value ->
                        onValidCornersChanged(
                            value.toFloat().dp,
                            cornerValues.topEnd,
                            cornerValues.bottomEnd,
                            cornerValues.bottomStart,
                        )
                    },
                    label = "",
                    modifier = Modifier.width(80.dp),
                    singleLine = true,
                )
            }
            InspectorRow("Top end") {
                BasicEditableTextProperty(
                    value = cornerValues.topEnd.value.toInt().toString(),
                    validator = CornerValidator()::validate,
                    onValueChange = { value ->
                        onValidCornersChanged(
                            cornerValues.topStart,
                            value.toFloat().dp,
                            cornerValues.bottomEnd,
                            cornerValues.bottomStart,
                        )
                    },
                    label = "",
                    modifier = Modifier.width(80.dp),
                    singleLine = true,
                )
            }
            // The rows run Top start, Top end, Bottom start, Bottom end, but the callback takes
            // bottomEnd before bottomStart. This row's value therefore goes in the fourth slot:
            // typing 6 with sizes 1, 2, 3, 4 emits 1, 2, 3, 6.
            InspectorRow("Bottom start") {
                BasicEditableTextProperty(
                    value = cornerValues.bottomStart.value.toInt().toString(),
                    validator = CornerValidator()::validate,
                    onValueChange = { value ->
                        onValidCornersChanged(
                            cornerValues.topStart,
                            cornerValues.topEnd,
                            cornerValues.bottomEnd,
                            value.toFloat().dp,
                        )
                    },
                    label = "",
                    modifier = Modifier.width(80.dp),
                    singleLine = true,
                )
            }
            // This value goes in the third slot: with sizes 1, 2, 3, 4, typing 9 emits 1, 2, 9, 4.
            InspectorRow("Bottom end", true) {
                BasicEditableTextProperty(
                    value = cornerValues.bottomEnd.value.toInt().toString(),
                    validator = CornerValidator()::validate,
                    onValueChange = { value ->
                        onValidCornersChanged(
                            cornerValues.topStart,
                            cornerValues.topEnd,
                            value.toFloat().dp,
                            cornerValues.bottomStart,
                        )
                    },
                    label = "",
                    modifier = Modifier.width(80.dp),
                    singleLine = true,
                )
            }
        }
    }
}
