/*
 * Renders an inspector field that shows whether an icon is set, and opens a searchable icon picker
 * popup when the field is clicked. IconPropertyEditor owns the open flag and draws the field.
 * While the flag is set, it reports to the dialog composition locals, places a popup left of the
 * panel, and gives IconPickerDialog a callback that forwards the chosen holder and then closes the
 * popup. The picker keeps its own pending selection, search text and style filter, and commits
 * only through Confirm or Enter. Escape, an outside dismiss and Cancel all go through one close
 * lambda, which clears the flag before calling onAllDialogsClosed.
 */
package io.zaltabex.presentation.inspector.propertyeditor.view

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.outlined.Rectangle
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.zaltabex.Res
import io.zaltabex.configure_icon
import io.zaltabex.select_icon
import io.zaltabex.presentation.inspector.action.view.RightArrow
import io.zaltabex.presentation.view.icons.materialicons.Filled
import io.zaltabex.presentation.view.icons.materialicons.ImageVectorHolder
import io.zaltabex.presentation.view.icons.materialicons.MaterialIcon
import io.zaltabex.presentation.view.icons.materialicons.Outlined
import io.zaltabex.presentation.view.icons.materialicons.Rounded
import io.zaltabex.presentation.view.icons.materialicons.Sharp
import io.zaltabex.presentation.view.icons.materialicons.TwoTone
import io.zaltabex.ui.LocalOnAllDialogsClosed
import io.zaltabex.ui.LocalOnAnyDialogIsShown
import io.zaltabex.ui.icon.ZaltaBexIcon
import io.zaltabex.ui.popup.LeftOfPanelPositionProvider
import io.zaltabex.ui.popup.PositionCustomizablePopup
import org.jetbrains.compose.resources.stringResource
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.outlined.Delete
import io.zaltabex.delete_icon

/**
 * Field that shows the current icon state and opens the picker. Without onIconDeleted no delete
 * button appears, even when an icon is set. compact switches from full width and 38 dp height to a
 * fixed 180 dp width and 28 dp height.
 */
@Composable
fun IconPropertyEditor(
    label: String,
    onIconSelected: (ImageVectorHolder) -> Unit,
    modifier: Modifier = Modifier,
    onIconDeleted: (() -> Unit)? = null,
    currentIcon: ImageVector? = null,
    compact: Boolean = false,
) {
    // Decides whether the picker popup is composed at all; clicking the field sets it, and only
    // onCloseDialog clears it.
    var isDialogOpen: Boolean by remember { mutableStateOf(value = false) }
    val density: Density = LocalDensity.current

    // One interaction source feeds both hoverable and clickable below, so hover tracking and
    // clicks share the same state.
    val interactionSource: MutableInteractionSource = remember { MutableInteractionSource() }
    val isHovered: Boolean by interactionSource.collectIsHoveredAsState()
    // The border fades over 150 ms between outlineVariant at rest and outline on hover.
    val borderColor: Color by animateColorAsState(
        targetValue = if (isHovered) MaterialTheme.colorScheme.outline else MaterialTheme.colorScheme.outlineVariant,
        animationSpec = tween(150),
        label = "iconFieldBorder",
    )

    val fieldShape = RoundedCornerShape(if (compact) 6.dp else 10.dp)
    val fieldWidth = if (compact) Modifier.width(180.dp) else Modifier.fillMaxWidth()
    val fieldHeight = if (compact) 28.dp else 38.dp

    // Order matters here. clip comes before background and border so both follow the rounded
    // shape, and padding comes last so it insets the content without shrinking the clickable area.
    // indication = null removes the press ripple.
    val fieldModifier = modifier
        .then(fieldWidth)
        .height(fieldHeight)
        .clip(fieldShape)
        .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.6f))
        .border(0.5.dp, borderColor, fieldShape)
        .hoverable(interactionSource)
        .clickable(
            interactionSource = interactionSource,
            indication = null,
            onClick = { isDialogOpen = true },
        )
        .padding(horizontal = 10.dp)

    Row(
        modifier = fieldModifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // With no icon set, a rectangle placeholder dimmed to 40% alpha stands in; a real icon is
        // tinted full onSurface.
        Icon(
            imageVector = if (currentIcon != null) currentIcon else Icons.Outlined.Rectangle,
            contentDescription = stringResource(Res.string.configure_icon),
            modifier = Modifier.size(16.dp),
            tint = if (currentIcon != null) MaterialTheme.colorScheme.onSurface
            else MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.4f),
        )
        // weight(1f) takes the leftover width and pushes the delete button to the row's end.
        Text(
            text = if (currentIcon != null) "Icon selected" else "Select icon...",
            modifier = Modifier.weight(1f),
            color = if (currentIcon != null) MaterialTheme.colorScheme.onSurface
            else MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.4f),
            fontSize = 12.sp,
        )

        // The delete button sits inside the clickable field; its own clickable consumes the press,
        // so tapping it calls onIconDeleted without opening the picker.
        if (currentIcon != null && onIconDeleted != null) {
            IconInternalActionButton(
                onClick = onIconDeleted,
                isDelete = true,
                content = {
                    Icon(
                        imageVector = Icons.Default.Close,
                        contentDescription = "Delete Configuration",
                        modifier = Modifier.size(12.dp),
                        tint = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                },
            )
        }
    }

    // The dialog callbacks come from composition locals, which lets an outer host know when a
    // popup is up.
    val onAnyDialogShown = LocalOnAnyDialogIsShown.current
    val onAllDialogsClosed = LocalOnAllDialogsClosed.current

    if (isDialogOpen) {
        // This is called in the composition body, so it runs again on every recomposition while
        // the picker stays open, not just once.
        onAnyDialogShown()

        // Remembered so the same lambda instance survives recompositions and the keys below stay
        // stable; it is rebuilt only if onAllDialogsClosed changes. It clears the flag first,
        // which drops the popup from composition, and then notifies the host.
        val onCloseDialog = remember(onAllDialogsClosed) {
            {
                isDialogOpen = false
                onAllDialogsClosed()
            }
        }

        // Built once each time the picker opens, since it has no key. It converts 24 dp to pixels
        // with the density at that moment; at density 2.0 this gives a 48 px margin.
        val panelPositionProvider = remember {
            LeftOfPanelPositionProvider(
                horizontalMargin = with(density) { 24.dp.roundToPx() },
            )
        }

        // Escape closes the picker
        val onKey: (KeyEvent) -> Boolean = remember(onCloseDialog) {
            { event ->
                if (event.key == Key.Escape) {
                    // Returning true consumes Escape; every other key returns false and passes on.
                    onCloseDialog()
                    true
                } else false
            }
        }

        // Dismiss requests and Escape both go through onCloseDialog, so every way of closing
        // resets isDialogOpen and calls onAllDialogsClosed.
        PositionCustomizablePopup(
            positionProvider = panelPositionProvider,
            onDismissRequest = onCloseDialog,
            onKeyEvent = onKey,
            content = {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                ) {
                    // Calls onIconSelected before closing, so one confirmed choice both reaches
                    // the caller and dismisses the popup.
                    val onIconSelectedAndClose: (ImageVectorHolder) -> Unit = remember(onIconSelected, onCloseDialog) {
                        { holder ->
                            onIconSelected(holder)
                            onCloseDialog()
                        }
                    }
                    // The picker gets the wrapped callback, so Confirm and Enter also close the
                    // popup, while its Cancel uses onCloseDialog alone.
                    IconPickerDialog(
                        onIconSelected = onIconSelectedAndClose,
                        onCloseDialog = onCloseDialog,
                    )
                    RightArrow()
                }
            },
        )
    }
}

/**
 * Picker body that holds an uncommitted selection, a search string and a style filter. Clicking a
 * grid cell only marks it; the holder goes to onIconSelected only on Confirm or Enter.
 */
@Composable
private fun IconPickerDialog(
    onIconSelected: (ImageVectorHolder) -> Unit,
    onCloseDialog: () -> Unit,
) {
    // The pending choice; null disables Confirm and makes Enter do nothing. It is not cleared when
    // the style or search text changes, so a selection hidden by filtering can still be confirmed.
    val selectedIcon = remember { mutableStateOf<ImageVectorHolder?>(value = null) }
    // Shared by the search field, its placeholder and the grid filter; an empty string matches
    // every name.
    val filterText = remember { mutableStateOf("") }
    // The style chips start on Outlined, which puts the Outlined entries in the grid.
    val selectedFilter = remember { mutableStateOf(MaterialIcon.Outlined) }
    val dialogFocusRequester = remember { FocusRequester() }

    LaunchedEffect(
        Unit,
    ) {
        // Keyed on Unit, so it runs once when the picker enters composition. Focusing the search
        // field lets typing filter right away and puts focus inside the Column that listens for
        // Enter.
        dialogFocusRequester.requestFocus()
    }


    Surface(
        modifier = Modifier.size(640.dp, 600.dp),
        shape = RoundedCornerShape(16.dp),
        tonalElevation = 2.dp,
    ) {
        // Enter confirms the current selection
        val handleKeyEvent: (KeyEvent) -> Boolean = remember(onIconSelected) {
            { event ->
                val icon = selectedIcon.value
                // Reads selectedIcon.value at event time through the state object, so the
                // remembered lambda never acts on a stale choice. Enter with nothing selected
                // returns false and falls through.
                if (event.key == Key.Enter && icon != null) {
                    onIconSelected(icon)
                    true
                } else false
            }
        }

        // onKeyEvent here receives key events from focused descendants such as the search field;
        // keys it does not handle, like Escape, continue upward.
        Column(modifier = Modifier.fillMaxSize().onKeyEvent(handleKeyEvent)) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 14.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                Text(
                    text = stringResource(Res.string.select_icon),
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    val cancelInteraction = remember { MutableInteractionSource() }
                    // Cancel calls onCloseDialog directly and leaves the pending selection
                    // uncommitted.
                    Box(
                        modifier = Modifier.clip(RoundedCornerShape(8.dp))
                            .border(0.5.dp, MaterialTheme.colorScheme.outlineVariant, RoundedCornerShape(8.dp))
                            .clickable(interactionSource = cancelInteraction, indication = null, onClick = onCloseDialog)
                            .padding(horizontal = 12.dp, vertical = 6.dp),
                    ) {
                        Text(
                            "Cancel",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            fontSize = 12.sp,
                        )
                    }
                    val confirmInteraction = remember { MutableInteractionSource() }
                    // Recomputed on each recomposition from the pending selection. It gates the
                    // click and also swaps the colours between filled onSurface and muted
                    // surfaceVariant.
                    val isEnabled = selectedIcon.value != null
                    Box(
                        modifier = Modifier.clip(RoundedCornerShape(8.dp))
                            .background(
                                if (isEnabled) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.surfaceVariant,
                            )
                            .clickable(
                                interactionSource = confirmInteraction,
                                indication = null,
                                enabled = isEnabled,
                                onClick = {
                                    selectedIcon.value?.let {
                                        onIconSelected(it)
                                    }
                                },
                            )
                            .padding(horizontal = 12.dp, vertical = 6.dp),
                    ) {
                        Text(
                            "Confirm",
                            color = if (isEnabled) MaterialTheme.colorScheme.surface else MaterialTheme.colorScheme.onSurfaceVariant.copy(
                                alpha = 0.4f,
                            ),
                            fontSize = 12.sp,
                        )
                    }
                }
            }

            HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant, thickness = 0.5.dp)

            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(MaterialTheme.colorScheme.surfaceVariant)
                    .border(0.5.dp, MaterialTheme.colorScheme.outlineVariant, RoundedCornerShape(10.dp))
                    .padding(horizontal = 12.dp, vertical = 9.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                ZaltaBexIcon(
                    imageVector = Icons.Outlined.Search,
                    contentDescription = null,
                    modifier = Modifier.size(14.dp),
                )
                // Writes filterText on every keystroke, which recomposes the grid's filtered list;
                // the focus requester attached here is the one focused on open.
                BasicTextField(
                    value = filterText.value,
                    onValueChange = { filterText.value = it },
                    modifier = Modifier.fillMaxWidth()
                        .focusable()
                        .focusRequester(dialogFocusRequester),
                    textStyle = TextStyle(color = MaterialTheme.colorScheme.onSurface, fontSize = 13.sp),
                    singleLine = true,
                    cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
                    decorationBox = { inner ->
                        if (filterText.value.isEmpty()) {
                            // The placeholder is drawn only while filterText is empty and
                            // disappears as soon as a character is typed.
                            Text(
                                "Search icons...",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                fontSize = 13.sp,
                            )
                        }
                        inner()
                    },
                )
            }

            Row(
                modifier = Modifier.padding(horizontal = 16.dp).padding(bottom = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // One chip per MaterialIcon entry, labelled with the enum name; clicking a chip
                // sets selectedFilter, which swaps the icon array below. remember inside forEach
                // is tied to call position, which holds because the entries keep a fixed order.
                MaterialIcon.entries.forEach { filterOption ->
                    val isActive = selectedFilter.value == filterOption
                    val chipInteraction = remember { MutableInteractionSource() }
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(6.dp))
                            .background(
                                if (isActive) MaterialTheme.colorScheme.onSurface
                                else MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.6f),
                            )
                            .border(
                                0.5.dp,
                                if (isActive) MaterialTheme.colorScheme.onSurface
                                else MaterialTheme.colorScheme.outlineVariant,
                                RoundedCornerShape(6.dp),
                            )
                            .clickable(
                                interactionSource = chipInteraction,
                                indication = null,
                                onClick = { selectedFilter.value = filterOption },
                            )
                            .padding(horizontal = 10.dp, vertical = 5.dp),
                    ) {
                        Text(
                            text = filterOption.name,
                            color = if (isActive) MaterialTheme.colorScheme.surface else MaterialTheme.colorScheme.onSurfaceVariant,
                            fontSize = 11.sp,
                        )
                    }
                }
            }

            // when is used as an expression over the enum, so it must be exhaustive: a new
            // MaterialIcon entry will not compile until it gets a branch here. The array is
            // rebuilt on each recomposition.
            val icons: Array<out ImageVectorHolder> = when (selectedFilter.value) {
                MaterialIcon.Outlined -> Outlined.entries.toTypedArray()
                MaterialIcon.Filled -> Filled.entries.toTypedArray()
                MaterialIcon.Rounded -> Rounded.entries.toTypedArray()
                MaterialIcon.Sharp -> Sharp.entries.toTypedArray()
                MaterialIcon.TwoTone -> TwoTone.entries.toTypedArray()
            }

            // Adaptive(88.dp) fits as many columns of at least 88 dp as the width allows. The 640
            // dp surface minus 32 dp of horizontal padding leaves 608 dp, which gives 6 columns,
            // since 7 would need 616. weight(1f) lets the grid fill the height left under the
            // header, search box and chips.
            LazyVerticalGrid(
                columns = GridCells.Adaptive(88.dp),
                modifier = Modifier.weight(1f).padding(horizontal = 16.dp),
                contentPadding = PaddingValues(vertical = 8.dp),
            ) {
                // A case-insensitive substring match on the holder's name, so "ARR" matches any
                // name containing "arrow". The items have no key, so each cell's remembered
                // interaction source belongs to its position and shifts when filtering changes the
                // list.
                items(icons.filter { it.name.contains(filterText.value, ignoreCase = true) }) { item ->
                    val cellInteraction = remember { MutableInteractionSource() }
                    val isCellHovered by cellInteraction.collectIsHoveredAsState()
                    // Selection compares by equality with the stored holder; clicking another cell
                    // replaces it, and clicking the same cell again does not clear it.
                    val isSelected = selectedIcon.value == item
                    Column(
                        modifier = Modifier
                            .clip(RoundedCornerShape(8.dp))
                            .background(
                                when {
                                    // Selected wins over hovered because when takes the first true
                                    // branch, so a hovered, selected cell shows full
                                    // surfaceVariant.
                                    isSelected -> MaterialTheme.colorScheme.surfaceVariant
                                    isCellHovered -> MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.6f)
                                    else -> Color.Transparent
                                },
                            )
                            .hoverable(cellInteraction)
                            .clickable(
                                interactionSource = cellInteraction,
                                indication = null,
                                onClick = { selectedIcon.value = item },
                            )
                            .padding(8.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Icon(
                            imageVector = item.imageVector,
                            contentDescription = item.name,
                            modifier = Modifier.size(24.dp),
                            tint = MaterialTheme.colorScheme.onSurface,
                        )
                        // Limited to one line, so long names are cut off instead of making the
                        // cell taller.
                        Text(
                            text = item.name,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            fontSize = 10.sp,
                            maxLines = 1,
                        )
                    }
                }
            }
        }
    }
}

/**
 * A 20 dp square hover button used for the field's delete action; its background stays transparent
 * until hovered.
 */
@Composable
private fun IconInternalActionButton(
    onClick: () -> Unit,
    isDelete: Boolean = false,
    content: @Composable () -> Unit,
) {
    val interactionSource = remember { MutableInteractionSource() }
    val isHovered by interactionSource.collectIsHoveredAsState()
    Box(
        modifier = Modifier
            .size(20.dp)
            .clip(RoundedCornerShape(5.dp))
            .background(
                when {
                    // Checked before the general hover case, so a delete button tints with
                    // errorContainer at 50% alpha while other buttons use surfaceVariant.
                    isDelete && isHovered -> MaterialTheme.colorScheme.errorContainer.copy(alpha = 0.5f)
                    isHovered -> MaterialTheme.colorScheme.surfaceVariant
                    else -> Color.Transparent
                },
            )
            .hoverable(interactionSource)
            .clickable(interactionSource = interactionSource, indication = null, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // Content is centred in the box, so a 12 dp icon leaves 4 dp on each side.
        content()
    }
}

@Composable
private fun IconBuilder(

) {

}

@Composable
private fun AddIcon() {
    ZaltaBexIcon(
        Icons.Default.Add,
        "",//TODO fix description
        Modifier
            .padding(end = 5.dp)
            .size(13.dp),
    )
}

@Composable
private fun DeleteIcon() {
    ZaltaBexIcon(
        Icons.Outlined.Delete,
        stringResource(Res.string.delete_icon),
        Modifier
            .size(13.dp),
        MaterialTheme.colorScheme.error,
    )
}
