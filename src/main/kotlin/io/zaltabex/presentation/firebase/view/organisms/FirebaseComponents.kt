/*
 * Renders the Firebase project ID editor: a text field with an edit or confirm chip, a browse
 * button, a status card and a connect button. Everything is driven by local edit state plus the
 * connection state collected from the shared FirebaseViewModel. User actions leave only as
 * FirebaseContract events (ConnectExistingProject, LoadProjects, Retry), and results come back
 * through the view model's state flow. A Connected state writes its project ID into the field and
 * closes both edit mode and the browse overlay, a full-screen dialog hosting
 * FirebaseConnectionScreen on the same view model. The private button and chip composables share
 * one hover pattern, and when disabled they drop clickable and dim to 40% alpha.
 */
package io.zaltabex.presentation.firebase.view.organisms

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.Error
import androidx.compose.material.icons.outlined.FolderOpen
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import org.jetbrains.compose.resources.stringResource

import io.zaltabex.Res
import io.zaltabex.edit_firebase_project_id
import io.zaltabex.domain.model.project.firebase.FirebaseConnectedStatus
import io.zaltabex.domain.model.project.firebase.FirebaseAppInfo
import io.zaltabex.presentation.firebase.view.pages.FirebaseConnectionScreen
import io.zaltabex.presentation.firebase.viewmodel.FirebaseContract
import io.zaltabex.presentation.firebase.viewmodel.FirebaseViewModel
import io.zaltabex.presentation.firebase.viewmodel.model.FirebaseConnectionState
import io.zaltabex.presentation.view.common.Tooltip
import io.zaltabex.presentation.view.icons.ZaltaBexIcons
import io.zaltabex.presentation.view.icons.dragbuildericons.Plugin
import io.zaltabex.ui.icon.ZaltaBexIcon
import io.zaltabex.ui.textfield.SmallOutlinedTextField

/**
 * Held as a composable lambda rather than a function, so it can be passed straight into any slot
 * typed () -> Unit; it draws the label at 70% alpha in the small body style.
 */
val firebaseProjectIdLabel: @Composable () -> Unit = {
    Text(
        modifier = Modifier.alpha(0.7f),
        text = "Firebase Project ID",
        style = MaterialTheme.typography.bodySmall,
    )
}

// ── Project ID field ──────────────────────────────────────────────────────────

@Composable
fun FirebaseProjectIdEditor(
    firebaseAppInfo: FirebaseAppInfo,
    isEnabled: Boolean = true,
    viewModel: FirebaseViewModel,
) {
    // Editable copy of the stored ID. remember has no key, so the value survives recomposition
    // even if firebaseAppInfo later changes; it is replaced only by typing or by a Connected
    // state.
    var projectIdInEdit by remember { mutableStateOf(firebaseAppInfo.firebaseProjectId ?: "") }
    // Starts in edit mode only when no ID is stored (null or empty); with an ID present the field
    // opens read-only behind the Edit chip.
    var editMode        by remember { mutableStateOf(firebaseAppInfo.firebaseProjectId.isNullOrEmpty()) }
    // Visibility of the browse dialog at the bottom: set by the Browse button, cleared by a
    // Connected state, back press or cancel.
    var showConnectionScreen by remember { mutableStateOf(false) }

    // Observe connection state
    val connectionVmState by viewModel.state.collectAsState()
    // Copied into a local val so the is-checks and the when below can smart-cast it to Connected
    // or Error, which the delegated property cannot.
    val connectionState = connectionVmState.connectionState

    // Take over the connected project ID and close the overlay once a connection is established
    LaunchedEffect(connectionState) {
        // Re-runs whenever connectionState changes, and only Connected acts on it. Other states,
        // including Error, leave the field and edit mode untouched, so a failed attempt keeps the
        // typed ID in place.
        if (connectionState is FirebaseConnectionState.Connected) {
            val newProjectId = connectionState.projectId
            projectIdInEdit = newProjectId
            editMode = false
            showConnectionScreen = false
        }
    }

    // True only for a non-empty field that either differs from the stored ID or belongs to a
    // PartiallyConnected project. Example: stored "abc123", field "abc123" and status
    // PartiallyConnected gives true, so a Reconnect button appears for an unchanged ID; an empty
    // field always gives false.
    val hasUnsavedChanges = projectIdInEdit.isNotEmpty() && (
        projectIdInEdit != firebaseAppInfo.firebaseProjectId ||
        firebaseAppInfo.connectedStatus == FirebaseConnectedStatus.PartiallyConnected
    )

    Column(
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {

        // ── Description ────────────────────────────────────────────────────
        Text(
            text = buildAnnotatedString {
                // The middle span is only coloured with primary and has no click target of its
                // own; browsing is done through the Browse projects button in the row below.
                withStyle(
                    style = SpanStyle(
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 12.sp,
                    )
                ) { append("Enter your project ID manually, or ") }
                withStyle(
                    style = SpanStyle(
                        color = MaterialTheme.colorScheme.primary,
                        fontSize = 12.sp,
                    )
                ) { append("browse & create projects") }
                withStyle(
                    style = SpanStyle(
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 12.sp,
                    )
                ) { append(" with your Google account.") }
            }
        )

        // ── Input row ──────────────────────────────────────────────────────
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Every keystroke writes into projectIdInEdit. readOnly follows !editMode, so after a
            // confirm or a Connected state the field stays locked until the Edit chip is pressed,
            // while isEnabled turns the whole field off.
            SmallOutlinedTextField(
                value = projectIdInEdit,
                onValueChange = { projectIdInEdit = it },
                modifier = Modifier.width(280.dp),
                enabled = isEnabled,
                readOnly = !editMode,
                label = { Text("Project ID") },
                singleLine = true
            )

            // Edit / Confirm chip
            if (editMode) {
                // Confirming needs at least 6 characters and an enabled editor: "my-app" (6)
                // passes, "app" (3) does not. The same flag both disables the chip and is checked
                // again inside onClick.
                val canConfirm = projectIdInEdit.length >= 6 && isEnabled
                SmallIconChip(
                    icon = Icons.Outlined.Check,
                    tooltip = "Connect to this project",
                    onClick = {
                        if (canConfirm) {
                            // Edit mode is left before the event is sent, so the field is
                            // read-only while the view model connects. If that fails it stays
                            // read-only and the Error card appears below.
                            editMode = false
                            viewModel.setEvent(
                                FirebaseContract.Event.ConnectExistingProject(projectIdInEdit)
                            )
                        }
                    },
                    enabled = canConfirm,
                )
            } else {
                // The Edit chip only reopens the field for typing and sends no event.
                SmallIconChip(
                    icon = Icons.Outlined.Edit,
                    tooltip = stringResource(Res.string.edit_firebase_project_id),
                    onClick = {
                        editMode = true
                    },
                    enabled = isEnabled
                )
            }

            // ── Browse button ──────────────────────────────────────────────
            BrowseProjectsButton(enabled = isEnabled) {
                // The project list is requested before the overlay opens, so loading starts as the
                // dialog appears.
                viewModel.setEvent(FirebaseContract.Event.LoadProjects)
                showConnectionScreen = true
            }
        }

        // ── Status card ────────────────────────────────────────────────────
        when (connectionState) {
            is FirebaseConnectionState.Connected -> {
                // On success the card shows just the connected project ID as its message.
                InfoCard(
                    icon      = Icons.Outlined.CheckCircle,
                    iconColor = MaterialTheme.colorScheme.primary,
                    bg        = MaterialTheme.colorScheme.primaryContainer,
                    border    = MaterialTheme.colorScheme.primary,
                    message   = connectionState.projectId,
                )
            }
            is FirebaseConnectionState.Error -> {
                // On failure the card shows the error message held in the Error state.
                InfoCard(
                    icon      = Icons.Outlined.Error,
                    iconColor = MaterialTheme.colorScheme.error,
                    bg        = MaterialTheme.colorScheme.errorContainer,
                    border    = MaterialTheme.colorScheme.error,
                    message   = connectionState.message,
                )
            }
            else -> Unit
        }

        // ── Connecting indicator / Connect button ──────────────────────────
        if (connectionState == FirebaseConnectionState.Connecting) {
            // While Connecting, this spinner takes the place of the Connect button, so no second
            // connect request can be sent from here.
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                CircularProgressIndicator(
                    modifier       = Modifier.size(16.dp),
                    color          = MaterialTheme.colorScheme.onSurfaceVariant,
                    strokeWidth    = 2.dp,
                )
                Text(
                    "Connecting...",
                    color    = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 12.sp
                )
            }
        } else if (hasUnsavedChanges) {
            // Shown only when not Connecting and hasUnsavedChanges is true. The label reads
            // Reconnect whenever firebaseProjectId is non-null, otherwise Connect, and both send
            // the field as it stands, without the 6-character check the confirm chip applies.
            ConnectButton(
                label   = if (firebaseAppInfo.firebaseProjectId != null) "Reconnect" else "Connect",
                enabled = isEnabled,
            ) {
                viewModel.setEvent(FirebaseContract.Event.ConnectExistingProject(projectIdInEdit))
            }
        }
    }

    // ── Full-screen Firebase connection overlay ────────────────────────────
    if (showConnectionScreen) {
        // Back press and the screen's onCancel both close the overlay and send Retry. A click
        // outside does not dismiss it, and usePlatformDefaultWidth = false lets the inner panel
        // choose its own width.
        Dialog(
            onDismissRequest = { showConnectionScreen = false; viewModel.setEvent(FirebaseContract.Event.Retry) },
            properties = DialogProperties(
                dismissOnBackPress = true,
                dismissOnClickOutside = false,
                usePlatformDefaultWidth = false,
            )
        ) {
            // A full-window scrim of onSurface at 40% alpha that centres the panel.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(MaterialTheme.colorScheme.onSurface.copy(alpha = 0.4f)),
                contentAlignment = Alignment.Center
            ) {
                // The panel is 720dp wide and 85% of the window height. clip comes before
                // background so the fill follows the 14dp rounded corners.
                Box(
                    modifier = Modifier
                        .width(720.dp)
                        .fillMaxHeight(0.85f)
                        .clip(RoundedCornerShape(14.dp))
                        .background(MaterialTheme.colorScheme.surfaceContainerLow)
                        .border(.5.dp, MaterialTheme.colorScheme.outlineVariant, RoundedCornerShape(14.dp))
                ) {
                    // Shares this view model, so a Connected state reached inside the screen
                    // triggers the LaunchedEffect above, which closes this dialog.
                    FirebaseConnectionScreen(
                        viewModel = viewModel,
                        onCancel = { showConnectionScreen = false; viewModel.setEvent(FirebaseContract.Event.Retry) },
                    )
                }
            }
        }
    }
}

// ── "Browse projects" button ──────────────────────────────────────────────────

@Composable
private fun BrowseProjectsButton(enabled: Boolean, onClick: () -> Unit) {
    // A single interaction source is passed to both hoverable and clickable, so hover and press
    // are reported to the same place.
    val interactionSource = remember { MutableInteractionSource() }
    val isHovered by interactionSource.collectIsHoveredAsState()

    // The background eases over 100 ms to surfaceContainer only while the button is both hovered
    // and enabled.
    val bg by animateColorAsState(
        targetValue    = if (isHovered && enabled) MaterialTheme.colorScheme.surfaceContainer
                         else MaterialTheme.colorScheme.surface,
        animationSpec  = tween(100),
    )

    // When disabled, clickable is left out and alpha 0.4 is applied instead. Hover is still
    // tracked, but the enabled check in bg keeps the background unchanged.
    Row(
        modifier = Modifier
            .height(34.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(bg)
            .border(.5.dp, MaterialTheme.colorScheme.outlineVariant, RoundedCornerShape(8.dp))
            .hoverable(interactionSource)
            .then(if (enabled) Modifier.clickable(
                interactionSource = interactionSource,
                indication        = null,
                onClick           = onClick,
            ) else Modifier.alpha(0.4f))
            .padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment     = Alignment.CenterVertically,
    ) {
        // The icon and label switch from onSurfaceVariant to outline when disabled, on top of the
        // 40% alpha.
        Icon(
            imageVector        = Icons.Outlined.FolderOpen,
            contentDescription = null,
            modifier           = Modifier.size(14.dp),
            tint               = if (enabled) MaterialTheme.colorScheme.onSurfaceVariant
                                 else MaterialTheme.colorScheme.outline,
        )
        Text(
            text       = "Browse projects",
            color      = if (enabled) MaterialTheme.colorScheme.onSurfaceVariant
                         else MaterialTheme.colorScheme.outline,
            fontSize   = 12.sp,
        )
    }
}

// ── Connect / Reconnect button ────────────────────────────────────────────────

@Composable
private fun ConnectButton(
    label: String,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    val interactionSource = remember { MutableInteractionSource() }
    val isHovered by interactionSource.collectIsHoveredAsState()

    // The enabled background is inverseSurface and the disabled one is surface, animated over 120
    // ms.
    val bg by animateColorAsState(
        targetValue   = when { !enabled  -> MaterialTheme.colorScheme.surface
                               isHovered -> MaterialTheme.colorScheme.inverseSurface
                               else      -> MaterialTheme.colorScheme.inverseSurface },
        animationSpec = tween(120),
    )

    Row(
        modifier = Modifier
            .height(34.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(bg)
            .then(
                if (!enabled) Modifier.border(.5.dp, MaterialTheme.colorScheme.outlineVariant, RoundedCornerShape(8.dp))
                else Modifier.border(.5.dp, Color.Transparent, RoundedCornerShape(8.dp))
            )
            .hoverable(interactionSource)
            .then(if (enabled) Modifier.clickable(
                interactionSource = interactionSource,
                indication        = null,
                onClick           = onClick,
            ) else Modifier.alpha(.4f))
            .padding(horizontal = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment     = Alignment.CenterVertically,
    ) {
        // The icon and label use inverseOnSurface to stand out on the inverseSurface fill, falling
        // back to outline when disabled.
        ZaltaBexIcon(
            icon               = ZaltaBexIcons.Plugin,
            contentDescription = null,
            modifier           = Modifier.size(13.dp),
            tint               = if (enabled) MaterialTheme.colorScheme.inverseOnSurface
                                 else MaterialTheme.colorScheme.outline,
        )
        Text(
            text       = label,
            color      = if (enabled) MaterialTheme.colorScheme.inverseOnSurface
                         else MaterialTheme.colorScheme.outline,
            fontSize   = 12.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

// ── Status info card ──────────────────────────────────────────────────────────

@Composable
private fun InfoCard(
    icon: ImageVector,
    iconColor: Color,
    bg: Color,
    border: Color,
    message: String,
) {
    // Spans the full width. Alignment.Top keeps the icon beside the first line when a long error
    // message wraps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(bg)
            .border(.5.dp, border, RoundedCornerShape(8.dp))
            .padding(10.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment     = Alignment.Top,
    ) {
        Icon(
            imageVector        = icon,
            contentDescription = null,
            modifier           = Modifier.size(14.dp),
            tint               = iconColor,
        )
        // The message takes iconColor, so icon and text share one tint per state.
        Text(
            text     = message,
            color    = iconColor,
            fontSize = 12.sp,
        )
    }
}

// ── Small icon chip ───────────────────────────────────────────────────────────

@Composable
private fun SmallIconChip(
    icon: ImageVector,
    tooltip: String,
    onClick: () -> Unit,
    enabled: Boolean = true,
) {
    // The tooltip wraps the whole chip, and its text also serves as the icon's content
    // description. The chip is a 28dp square that drops clickable and dims to 40% when disabled.
    Tooltip(text = tooltip) {
        val interactionSource = remember { MutableInteractionSource() }
        val isHovered by interactionSource.collectIsHoveredAsState()
        val bg by animateColorAsState(
            targetValue   = if (isHovered && enabled) MaterialTheme.colorScheme.surfaceContainer
                            else MaterialTheme.colorScheme.surface,
            animationSpec = tween(100),
        )
        Box(
            modifier = Modifier
                .size(28.dp)
                .clip(RoundedCornerShape(6.dp))
                .background(bg)
                .border(.5.dp, MaterialTheme.colorScheme.outlineVariant, RoundedCornerShape(6.dp))
                .hoverable(interactionSource)
                .then(if (enabled) Modifier.clickable(
                    interactionSource = interactionSource,
                    indication        = null,
                    onClick           = onClick,
                ) else Modifier.alpha(.4f)),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector        = icon,
                contentDescription = tooltip,
                modifier           = Modifier.size(13.dp),
                tint               = MaterialTheme.colorScheme.onSurface,
            )
        }
    }
}
