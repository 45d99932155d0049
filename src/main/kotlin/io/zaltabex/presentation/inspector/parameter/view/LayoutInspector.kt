/*
 * Builds the LAYOUT section of the node inspector and turns its edits into changes to the selected
 * node's modifier list. Small readers scan node.modifierList for the current width and height
 * mode, fill fraction, padding, weight and alignment. LayoutInspector copies those values into
 * Compose state keyed by node.id, so the state is rebuilt whenever another node is selected. Every
 * control writes back only through ComposeNodeCallbacks. applyWidthOption and applyHeightOption
 * clear one axis and add the chosen size, applyPadding updates or adds the Padding, and the
 * alignment and weight controls find, remove, update or add their modifier by index.
 */
package io.zaltabex.presentation.inspector.parameter.view

import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.BorderHorizontal
import androidx.compose.material.icons.outlined.BorderInner
import androidx.compose.material.icons.outlined.BorderOuter
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import io.zaltabex.domain.model.modifier.ModifierWrapper
import io.zaltabex.domain.model.parameter.ColumnTrait
import io.zaltabex.domain.model.parameter.RowTrait
import io.zaltabex.domain.model.parameter.wrapper.AlignmentHorizontalWrapper
import io.zaltabex.domain.model.parameter.wrapper.AlignmentVerticalWrapper
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNode
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNodeCallbacks
import io.zaltabex.editor.validator.DpValidator
import io.zaltabex.editor.validator.FillValidator
import io.zaltabex.editor.validator.FloatValidator
import io.zaltabex.presentation.inspector.propertyeditor.view.AlignmentHorizontalPropertyEditor
import io.zaltabex.presentation.inspector.propertyeditor.view.AlignmentVerticalPropertyEditor
import io.zaltabex.presentation.view.organisms.propertyeditor.BasicDropdownPropertyEditor
import io.zaltabex.ui.InspectorRow
import io.zaltabex.ui.propertyeditor.BasicEditableTextProperty

import kotlinx.coroutines.launch

/**
 * Reads the width mode from the first width-related modifier in list order, so the earliest match
 * wins. Example: [Padding, Width(50.dp), FillMaxWidth] yields Fixed because Width comes before
 * FillMaxWidth. A list with none of these yields Wrap, which is also what applyWidthOption leaves
 * behind when Wrap is chosen.
 */
private fun currentWidthOption(node: ComposeNode): LayoutSizeOption {
    for (modifier in node.modifierList) {
        when (modifier) {
            is ModifierWrapper.FillMaxWidth, is ModifierWrapper.FillMaxSize -> return LayoutSizeOption.Fill
            is ModifierWrapper.Width -> return LayoutSizeOption.Fixed
            else -> Unit
        }
    }
    return LayoutSizeOption.Wrap
}

/**
 * Same scan as currentWidthOption for the height axis. A FillMaxSize counts as Fill for both axes,
 * so a node whose only size modifier is FillMaxSize reports Fill for width and for height.
 */
private fun currentHeightOption(node: ComposeNode): LayoutSizeOption {
    for (modifier in node.modifierList) {
        when (modifier) {
            is ModifierWrapper.FillMaxHeight, is ModifierWrapper.FillMaxSize -> return LayoutSizeOption.Fill
            is ModifierWrapper.Height -> return LayoutSizeOption.Fixed
            else -> Unit
        }
    }
    return LayoutSizeOption.Wrap
}

/**
 * Each element is checked against both types in list order, and the first match's fraction is
 * returned. Without a match the result is 1f, which seeds the width Fraction text field.
 */
private fun currentWidthFraction(node: ComposeNode): Float {
    for (modifier in node.modifierList) {
        if (modifier is ModifierWrapper.FillMaxWidth) return modifier.fraction
        if (modifier is ModifierWrapper.FillMaxSize) return modifier.fraction
    }
    return 1f
}

/**
 * Height counterpart. With a single FillMaxSize, width and height fractions are both read from
 * that same modifier.
 */
private fun currentHeightFraction(node: ComposeNode): Float {
    for (modifier in node.modifierList) {
        if (modifier is ModifierWrapper.FillMaxHeight) return modifier.fraction
        if (modifier is ModifierWrapper.FillMaxSize) return modifier.fraction
    }
    return 1f
}

/**
 * Only the first Padding is considered. Without one, a Padding built from 0.dp is returned so the
 * padding editors have values to show.
 */
private fun currentPadding(node: ComposeNode): ModifierWrapper.Padding =
    node.modifierList.filterIsInstance<ModifierWrapper.Padding>().firstOrNull()
        ?: ModifierWrapper.Padding(0.dp)

/**
 * Null means the node has no Weight modifier, which starts the Weight switch off.
 */
private fun currentWeight(node: ComposeNode): ModifierWrapper.Weight? =
    node.modifierList.filterIsInstance<ModifierWrapper.Weight>().firstOrNull()

/**
 * Null when there is no AlignHorizontal modifier, and the Column-parent Align editor then starts
 * from a null value. currentAlignVertical does the same for AlignVertical.
 */
private fun currentAlignHorizontal(node: ComposeNode): AlignmentHorizontalWrapper? =
    node.modifierList.filterIsInstance<ModifierWrapper.AlignHorizontal>().firstOrNull()?.align

private fun currentAlignVertical(node: ComposeNode): AlignmentVerticalWrapper? =
    node.modifierList.filterIsInstance<ModifierWrapper.AlignVertical>().firstOrNull()?.align

/**
 * LAYOUT section: Width, Height, Padding, and, when the parent is a Row or Column,
 * Align and Weight.
 */
@Composable
internal fun LayoutInspector(
    project: Project,
    node: ComposeNode,
    composeNodeCallbacks: ComposeNodeCallbacks,
) {
    // The dropdown, dimension, alignment and weight-switch edits run as coroutines in this scope.
    // The fraction, padding and weight-value edits call the callbacks directly inside their text
    // handlers.
    val coroutineScope = rememberCoroutineScope()
    // Null when the node has no parent or the parent has no trait value. In that case
    // parentIsRowOrColumn is false and the Align and Weight rows are hidden.
    val parentTrait = node.parentNode?.trait?.value
    val parentIsRowOrColumn = parentTrait is RowTrait || parentTrait is ColumnTrait

    // Width
    var widthOption by remember(node.id) { mutableStateOf(currentWidthOption(node)) }
    // Kept as raw text so a partly typed number stays in the field. Readers parse it with
    // toFloatOrNull and fall back to 1f. Example: a fill fraction of 0.5 shows as "0.5", and a
    // node with no fill shows "1.0".
    var widthFraction by remember(node.id) { mutableStateOf(currentWidthFraction(node).toString()) }

    // Height
    var heightOption by remember(node.id) { mutableStateOf(currentHeightOption(node)) }
    var heightFraction by remember(node.id) { mutableStateOf(currentHeightFraction(node).toString()) }

    // Padding
    var padding by remember(node.id) { mutableStateOf(currentPadding(node)) }
    // Chosen once per node from the existing padding's spec. Individual and HorizontalVertical map
    // directly, and every other spec falls back to All. Changing the mode later with the chips
    // never rewrites the modifier.
    var paddingMode by remember(node.id) {
        mutableStateOf(
            when (currentPadding(node).spec()) {
                ModifierWrapper.Padding.PaddingSpec.Individual -> PaddingMode.Individual
                ModifierWrapper.Padding.PaddingSpec.HorizontalVertical -> PaddingMode.HorizontalVertical
                else -> PaddingMode.All
            }
        )
    }

    // Weight
    val initialWeight = remember(node.id) { currentWeight(node) }
    // Starts from whether a Weight modifier existed when the node was selected.
    var hasWeight by remember(node.id) { mutableStateOf(initialWeight != null) }
    // Text of the existing weight, or "1.0" when there is none, so turning the switch on for a
    // node without weight adds Weight(1f).
    var weightValue by remember(node.id) { mutableStateOf(initialWeight?.weight?.toString() ?: "1.0") }

    // Alignment: shown when parent is a Column or Row
    var alignHorizontal by remember(node.id) { mutableStateOf(currentAlignHorizontal(node)) }

    // Read only by the Row-parent Align row, just as alignHorizontal is read only under a Column
    // parent.
    var alignVertical by remember(node.id) { mutableStateOf(currentAlignVertical(node)) }

    SectionHeader("LAYOUT")

    // Width
    InspectorRow("Width") {
        // The dropdown lists LayoutSizeOption.entries, so an option's ordinal equals its index and
        // selectedIndex can use it directly. Selecting sets widthOption first, which shows or
        // hides the Fraction and Width (dp) rows. It then rewrites the modifiers, using a 100.dp
        // default for Fixed and the current fraction text for Fill.
        BasicDropdownPropertyEditor(
            project,
            LayoutSizeOption.entries,
            { _, value ->
                widthOption = value
                coroutineScope.launch {
                    applyWidthOption(
                        node,
                        composeNodeCallbacks,
                        value,
                        100.dp,
                        widthFraction.toFloatOrNull() ?: 1f,
                    )
                }
            },
            Modifier.width(100.dp),
            "",
            selectedIndex = widthOption.ordinal,
            dense = true,
        )
    }
    // Edits here adjust the existing fill in place instead of calling applyWidthOption. If the
    // first fill found is a FillMaxSize, that modifier is kept and only its fraction changes,
    // which currentHeightFraction also reads. Otherwise the entry is replaced with
    // FillMaxWidth(fraction). With no fill modifier at all, only the text state changes.
    // Unparseable text writes 1f.
    if (widthOption == LayoutSizeOption.Fill) {
        InspectorRow("Fraction") {
            BasicEditableTextProperty(
                value = widthFraction,
                onValueChange = { value ->
                    widthFraction = value
                    val fraction = value.toFloatOrNull() ?: 1f
                    val allIdx = node.modifierList.indexOfFirst { it is ModifierWrapper.FillMaxWidth || it is ModifierWrapper.FillMaxSize }
                    if (allIdx >= 0) {
                        val existing = node.modifierList[allIdx]
                        // Writes at the same index, so the modifier keeps its position in the
                        // list. Example: typing "0.5" over FillMaxSize(1f) at index 2 writes
                        // FillMaxSize(fraction = 0.5f) at index 2.
                        composeNodeCallbacks.onModifierUpdatedAt(node, allIdx,
                            if (existing is ModifierWrapper.FillMaxSize) existing.copy(fraction = fraction)
                            else ModifierWrapper.FillMaxWidth(fraction))
                    }
                },
                validator = FillValidator()::validate,
                label = "",
                modifier = Modifier.width(80.dp),
                compact = true,
            )
        }
    }
    if (widthOption == LayoutSizeOption.Fixed) {
        InspectorRow("Width (dp)") {
            // Read from the first Width modifier on each recomposition rather than from local
            // state, truncated to whole dp, or "100" when no Width exists.
            val value = node.modifierList.filterIsInstance<ModifierWrapper.Width>()
                .firstOrNull()?.width?.value?.toInt()?.toString() ?: "100"
            BasicEditableTextProperty(
                value = value,
                onValueChange = { inputValue ->
                    coroutineScope.launch {
                        // Each edit goes through applyWidthOption, which removes the current Width
                        // and adds a new one instead of updating it at its index. Input that is
                        // not an integer falls back to 100.dp. Example: "48" gives Width(48.dp).
                        applyWidthOption(
                            node,
                            composeNodeCallbacks,
                            LayoutSizeOption.Fixed,
                            (inputValue.toIntOrNull() ?: 100).dp,
                        )
                    }
                },
                validator = DpValidator()::validate,
                label = "",
                modifier = Modifier.width(80.dp),
                compact = true,
            )
        }
    }

    // Height
    InspectorRow("Height") {
        // Mirrors the width dropdown for the height axis, using heightFraction for Fill and a
        // 100.dp default for Fixed.
        BasicDropdownPropertyEditor(
            project,
            LayoutSizeOption.entries,
            { _, value ->
                heightOption = value
                coroutineScope.launch {
                    applyHeightOption(
                        node,
                        composeNodeCallbacks,
                        value,
                        100.dp,
                        heightFraction.toFloatOrNull() ?: 1f,
                    )
                }
            },
            Modifier.width(100.dp),
            "",
            selectedIndex = heightOption.ordinal,
            dense = true,
        )
    }
    if (heightOption == LayoutSizeOption.Fill) {
        InspectorRow("Fraction") {
            BasicEditableTextProperty(
                value = heightFraction,
                onValueChange = { value ->
                    heightFraction = value
                    val fraction = value.toFloatOrNull() ?: 1f
                    val allIdx = node.modifierList.indexOfFirst { it is ModifierWrapper.FillMaxHeight || it is ModifierWrapper.FillMaxSize }
                    if (allIdx >= 0) {
                        val existing = node.modifierList[allIdx]
                        // Same in-place update as the width Fraction row. Changing the fraction of
                        // a shared FillMaxSize here also changes what the width Fraction row reads
                        // for this node.
                        composeNodeCallbacks.onModifierUpdatedAt(node, allIdx,
                            if (existing is ModifierWrapper.FillMaxSize) existing.copy(fraction = fraction)
                            else ModifierWrapper.FillMaxHeight(fraction))
                    }
                },
                validator = FillValidator()::validate,
                label = "",
                modifier = Modifier.width(80.dp),
                compact = true,
            )
        }
    }
    if (heightOption == LayoutSizeOption.Fixed) {
        InspectorRow("Height (dp)") {
            // Read from the first Height modifier on each recomposition, truncated to whole dp, or
            // "100" when none exists.
            val value = node.modifierList.filterIsInstance<ModifierWrapper.Height>()
                .firstOrNull()?.height?.value?.toInt()?.toString() ?: "100"
            BasicEditableTextProperty(
                value = value,
                onValueChange = { inputValue ->
                    coroutineScope.launch {
                        // Replaces the Height through applyHeightOption, falling back to 100.dp
                        // for non-integer input.
                        applyHeightOption(
                            node,
                            composeNodeCallbacks,
                            LayoutSizeOption.Fixed,
                            (inputValue.toIntOrNull() ?: 100).dp,
                        )
                    }
                },
                validator = DpValidator()::validate,
                label = "",
                modifier = Modifier.width(80.dp),
                compact = true,
            )
        }
    }

    // Padding mode selector chips, followed by the fields of the selected mode
    InspectorRow("Padding") {
        // The chips only switch which fields are shown. No modifier is written until one of the
        // fields below is edited, and the padding values are kept across mode changes.
        ChipsCard {
            IconChipItem(
                Icons.Outlined.BorderOuter,
                "All",
                paddingMode == PaddingMode.All,
                onClick = { paddingMode = PaddingMode.All })
            IconChipItem(
                Icons.Outlined.BorderHorizontal,
                "H / V",
                paddingMode == PaddingMode.HorizontalVertical,
                onClick = { paddingMode = PaddingMode.HorizontalVertical })
            IconChipItem(
                Icons.Outlined.BorderInner,
                "Individual",
                paddingMode == PaddingMode.Individual,
                onClick = { paddingMode = PaddingMode.Individual })
        }
    }
    // Each branch edits the local padding copy and then sends the whole Padding through
    // applyPadding, so the stored modifier carries every side, not just the edited one.
    when (paddingMode) {
        PaddingMode.All -> {
            // The boolean given to InspectorRow is true only when the parent is neither a Row nor
            // a Column, the case in which no Align or Weight rows follow.
            InspectorRow("All", !parentIsRowOrColumn) {
                // Shows the start value and replaces the padding with a fresh Padding built from
                // one number. Example: typing "8" stores Padding(8.dp), and empty or non-integer
                // text stores Padding(0.dp).
                BasicEditableTextProperty(
                    value = padding.start.value.toInt().toString(),
                    onValueChange = { value ->
                        padding = ModifierWrapper.Padding((value.toIntOrNull() ?: 0).dp)
                        applyPadding(node, composeNodeCallbacks, padding)
                    },
                    validator = DpValidator()::validate,
                    label = "",
                    modifier = Modifier.width(80.dp),
                    compact = true,
                )
            }
        }

        PaddingMode.HorizontalVertical -> {
            InspectorRow("Horizontal") {
                // Sets start and end together and displays start. If the two sides differed in
                // Individual mode, the first edit here makes them equal.
                BasicEditableTextProperty(
                    value = padding.start.value.toInt().toString(),
                    onValueChange = { value ->
                        val v = (value.toIntOrNull() ?: 0).dp
                        padding = padding.copy(start = v, end = v)
                        applyPadding(node, composeNodeCallbacks, padding)
                    },
                    validator = DpValidator()::validate,
                    label = "",
                    modifier = Modifier.width(80.dp),
                    compact = true,
                )
            }
            InspectorRow("Vertical", !parentIsRowOrColumn) {
                // Sets top and bottom together and displays top.
                BasicEditableTextProperty(
                    value = padding.top.value.toInt().toString(),
                    onValueChange = { value ->
                        val v = (value.toIntOrNull() ?: 0).dp
                        padding = padding.copy(top = v, bottom = v)
                        applyPadding(node, composeNodeCallbacks, padding)
                    },
                    validator = DpValidator()::validate,
                    label = "",
                    modifier = Modifier.width(80.dp),
                    compact = true,
                )
            }
        }

        PaddingMode.Individual -> {
            InspectorRow("Top") {
                // Individual mode copies the current padding and changes one side only. Example:
                // with every side at 4.dp, typing "12" here gives top 12.dp and leaves bottom,
                // start and end at 4.dp.
                BasicEditableTextProperty(
                    value = padding.top.value.toInt().toString(),
                    onValueChange = { value ->
                        padding = padding.copy(top = (value.toIntOrNull() ?: 0).dp)
                        applyPadding(node, composeNodeCallbacks, padding)
                    },
                    validator = DpValidator()::validate,
                    label = "",
                    modifier = Modifier.width(80.dp),
                    compact = true,
                )
            }
            InspectorRow("Bottom") {
                BasicEditableTextProperty(
                    value = padding.bottom.value.toInt().toString(),
                    onValueChange = { value ->
                        padding = padding.copy(bottom = (value.toIntOrNull() ?: 0).dp)
                        applyPadding(node, composeNodeCallbacks, padding)
                    },
                    validator = DpValidator()::validate,
                    label = "",
                    modifier = Modifier.width(80.dp),
                    compact = true,
                )
            }
            InspectorRow("Start") {
                BasicEditableTextProperty(
                    value = padding.start.value.toInt().toString(),
                    onValueChange = { value ->
                        padding = padding.copy(start = (value.toIntOrNull() ?: 0).dp)
                        applyPadding(node, composeNodeCallbacks, padding)
                    },
                    validator = DpValidator()::validate,
                    label = "",
                    modifier = Modifier.width(80.dp),
                    compact = true,
                )
            }
            // Receives the same boolean as the All and Vertical rows, since End is the final
            // padding row in this mode.
            InspectorRow("End", !parentIsRowOrColumn) {
                BasicEditableTextProperty(
                    value = padding.end.value.toInt().toString(),
                    onValueChange = { value ->
                        padding = padding.copy(end = (value.toIntOrNull() ?: 0).dp)
                        applyPadding(node, composeNodeCallbacks, padding)
                    },
                    validator = DpValidator()::validate,
                    label = "",
                    modifier = Modifier.width(80.dp),
                    compact = true,
                )
            }
        }
    }

    // Alignment inside a parent Column → horizontal-direction selector
    if (parentTrait is ColumnTrait) {
        InspectorRow("Align") {
            AlignmentHorizontalPropertyEditor(
                initialValue = alignHorizontal,
                onAlignmentSelected = { value ->
                    // Selecting the current value again clears the alignment
                    val newValue = if (value == alignHorizontal) null else value
                    alignHorizontal = newValue
                    coroutineScope.launch {
                        // Only the first AlignHorizontal is removed, and the new value is then
                        // added through onModifierAdded rather than written at the old index.
                        // Example: switching from one alignment to another removes the old entry,
                        // then adds the new one; clearing stops after the removal.
                        val idx = node.modifierList.indexOfFirst { it is ModifierWrapper.AlignHorizontal }
                        if (idx >= 0) composeNodeCallbacks.onModifierRemovedAt(node, idx)
                        if (newValue != null) {
                            composeNodeCallbacks.onModifierAdded(node, ModifierWrapper.AlignHorizontal(newValue))
                        }
                    }
                }
            )
        }
    }

    // Alignment inside a parent Row → vertical-direction selector
    if (parentTrait is RowTrait) {
        InspectorRow("Align") {
            AlignmentVerticalPropertyEditor(
                initialValue = alignVertical,
                onAlignmentSelected = { value ->
                    // Selecting the current value again clears the alignment
                    val newValue = if (value == alignVertical) null else value
                    alignVertical = newValue
                    coroutineScope.launch {
                        // Same remove-then-add sequence for AlignVertical under a Row parent.
                        val idx = node.modifierList.indexOfFirst { it is ModifierWrapper.AlignVertical }
                        if (idx >= 0) composeNodeCallbacks.onModifierRemovedAt(node, idx)
                        if (newValue != null) {
                            composeNodeCallbacks.onModifierAdded(node, ModifierWrapper.AlignVertical(newValue))
                        }
                    }
                }
            )
        }
    }

    // Weight — only when parent is a Column or Row
    if (parentIsRowOrColumn) {
        InspectorRow("Weight") {
            InspectorSwitch(checked = hasWeight, onCheckedChange = { enabled ->
                hasWeight = enabled
                coroutineScope.launch {
                    // Turning on adds a Weight parsed from the stored text, falling back to 1f.
                    // Turning off removes only the first Weight found. weightValue is kept, so
                    // switching back on reuses the last typed value.
                    if (enabled) {
                        composeNodeCallbacks.onModifierAdded(
                            node,
                            ModifierWrapper.Weight(weightValue.toFloatOrNull() ?: 1f)
                        )
                    } else {
                        val idx = node.modifierList.indexOfFirst { it is ModifierWrapper.Weight }
                        if (idx >= 0) composeNodeCallbacks.onModifierRemovedAt(node, idx)
                    }
                }
            })
        }
        if (hasWeight) {
            // Edits here write without a coroutine: the first Weight is updated, or one is added
            // if none is present. The validator's minimum is Float.MIN_VALUE, which is Kotlin's
            // smallest positive Float, not the most negative value.
            InspectorRow("Weight value", isLast = true) {
                BasicEditableTextProperty(
                    value = weightValue,
                    onValueChange = { value ->
                        weightValue = value
                        val idx = node.modifierList.indexOfFirst { it is ModifierWrapper.Weight }
                        if (idx >= 0) {
                            // Writes at the found index so the Weight keeps its position. Example:
                            // typing "2" writes Weight(2f) there.
                            composeNodeCallbacks.onModifierUpdatedAt(
                                node,
                                idx,
                                ModifierWrapper.Weight(value.toFloat())
                            )
                        } else {
                            composeNodeCallbacks.onModifierAdded(
                                node,
                                ModifierWrapper.Weight(value.toFloat())
                            )
                        }
                    },
                    validator = FloatValidator(allowLessThanZero = false, minValue = Float.MIN_VALUE)::validate,
                    label = "",
                    modifier = Modifier.width(80.dp),
                    compact = true,
                )
            }
        }
    }
}

/** Removes all existing dimension modifiers for this axis and adds the chosen one. */
internal suspend fun applyWidthOption(
    node: ComposeNode, callbacks: ComposeNodeCallbacks,
    option: LayoutSizeOption, fixedDp: Dp, fraction: Float = 1f,
) {
    // FillMaxSize covers both axes; when it is removed and width is not Fill,
    // FillMaxHeight is added so the height stays filled.
    val hadFillMaxSize = node.modifierList.any { it is ModifierWrapper.FillMaxSize }

    // Remove width-related + FillMaxSize modifiers in reverse order
    val toRemove = node.modifierList.indices.filter { i ->
        node.modifierList[i] is ModifierWrapper.FillMaxWidth ||
            node.modifierList[i] is ModifierWrapper.Width ||
            node.modifierList[i] is ModifierWrapper.FillMaxSize
    }.sortedDescending()
    // Indices are collected first and removed highest first, so each removal leaves the remaining
    // lower indices valid. Example: [FillMaxWidth, Padding, Width] gives toRemove [2, 0]; removing
    // 2 then 0 leaves [Padding]. Removing 0 first would shift Width to index 1 and leave index 2
    // pointing past it.
    toRemove.forEach { i -> callbacks.onModifierRemovedAt(node, i) }

    // Preserve the height axis when width no longer takes both via FillMaxSize
    if (hadFillMaxSize && option != LayoutSizeOption.Fill) {
        // Example: [FillMaxSize] with Fixed and 120.dp leads to the calls add FillMaxHeight() and
        // then add Width(120.dp), after the FillMaxSize is removed.
        callbacks.onModifierAdded(node, ModifierWrapper.FillMaxHeight())
    }

    // fixedDp is used only for Fixed and fraction only for Fill. Wrap adds nothing, since an axis
    // with no size modifier is what currentWidthOption reports as Wrap.
    when (option) {
        LayoutSizeOption.Fill -> callbacks.onModifierAdded(
            node,
            ModifierWrapper.FillMaxWidth(fraction)
        )

        LayoutSizeOption.Wrap -> Unit
        LayoutSizeOption.Fixed -> callbacks.onModifierAdded(
            node,
            ModifierWrapper.Width(fixedDp)
        )
    }
}

/** Removes all existing dimension modifiers for this axis and adds the chosen one. */
internal suspend fun applyHeightOption(
    node: ComposeNode, callbacks: ComposeNodeCallbacks,
    option: LayoutSizeOption, fixedDp: Dp, fraction: Float = 1f,
) {
    // Captured before the removals below, because once FillMaxSize is gone the width axis could no
    // longer be restored from the list.
    val hadFillMaxSize = node.modifierList.any { it is ModifierWrapper.FillMaxSize }

    val toRemove = node.modifierList.indices.filter { i ->
        node.modifierList[i] is ModifierWrapper.FillMaxHeight ||
            node.modifierList[i] is ModifierWrapper.Height ||
            node.modifierList[i] is ModifierWrapper.FillMaxSize
    }.sortedDescending()
    // Highest index first, as in applyWidthOption, so the collected indices stay valid while
    // entries are removed.
    toRemove.forEach { i -> callbacks.onModifierRemovedAt(node, i) }

    if (hadFillMaxSize && option != LayoutSizeOption.Fill) {
        // Keeps the width filled when a shared FillMaxSize is split. Example: [FillMaxSize] with
        // Wrap ends with only the FillMaxWidth() added here.
        callbacks.onModifierAdded(node, ModifierWrapper.FillMaxWidth())
    }

    // Same mapping as the width axis: Fill adds FillMaxHeight(fraction), Fixed adds
    // Height(fixedDp), and Wrap leaves no height modifier.
    when (option) {
        LayoutSizeOption.Fill -> callbacks.onModifierAdded(
            node,
            ModifierWrapper.FillMaxHeight(fraction)
        )

        LayoutSizeOption.Wrap -> Unit
        LayoutSizeOption.Fixed -> callbacks.onModifierAdded(
            node,
            ModifierWrapper.Height(fixedDp)
        )
    }
}

/** Replaces the existing Padding modifier (if any) or adds a new one. */
private fun applyPadding(
    node: ComposeNode,
    callbacks: ComposeNodeCallbacks,
    newPadding: ModifierWrapper.Padding,
) {
    // Not suspend, so padding edits reach the callbacks within the text handler. Only the first
    // Padding is replaced, at its own index, so its position among the other modifiers is kept.
    val idx = node.modifierList.indexOfFirst { it is ModifierWrapper.Padding }
    if (idx >= 0) callbacks.onModifierUpdatedAt(node, idx, newPadding)
    else callbacks.onModifierAdded(node, newPadding)
}
