/*
 * Renders the inspector panel for a node whose trait is a LottieAnimationTrait, with a content
 * section (where the animation comes from) and a playback section (loop and speed). The panel
 * holds no state of its own: each control reads the current trait, and every edit builds a copy of
 * the trait with one field changed and passes it to composeNodeCallbacks. The panel then shows the
 * updated trait the next time it reads it. The chosen asset type decides which source editor
 * appears: the project's asset picker or the URL editor.
 */
package io.zaltabex.presentation.inspector.parameter.view

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import io.zaltabex.domain.model.parameter.LottieAnimationTrait
import io.zaltabex.domain.model.parameter.LottieAssetType
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNode
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNodeCallbacks
import io.zaltabex.domain.model.property.StringProperty
import io.zaltabex.domain.model.type.ZaltaBexType
import io.zaltabex.editor.validator.FloatValidator
import io.zaltabex.presentation.view.organisms.propertyeditor.AssignableEditableTextPropertyEditor
import io.zaltabex.presentation.view.organisms.propertyeditor.BasicDropdownPropertyEditor
import io.zaltabex.presentation.view.organisms.propertyeditor.DropdownProperty
import io.zaltabex.ui.InspectorRow
import io.zaltabex.ui.LocalOnShowSnackbar
import io.zaltabex.ui.propertyeditor.BasicEditableTextProperty
import kotlinx.coroutines.launch

@Composable
fun LottieAnimationParamsInspector(
    project: Project,
    node: ComposeNode,
    composeNodeCallbacks: ComposeNodeCallbacks,
) {
    // The cast is unchecked, so calling this for a node with any other trait throws
    // ClassCastException; callers must show this panel only for Lottie nodes.
    val lottieTrait = node.trait.value as LottieAnimationTrait
    // The URL callback below does not suspend, so each snackbar is launched in this
    // composition-bound scope.
    val scope = rememberCoroutineScope()
    val onShowSnackbar = LocalOnShowSnackbar.current

    // Content Section
    SectionHeader("CONTENT")

    InspectorRow("Source") {
        val lottieAssetTypes = LottieAssetType.entries
        // The dropdown items are the enum entries in declaration order, and the ordinal is used as
        // the selected index, so index and ordinal always agree. For example, picking index 1
        // stores entries[1], which then shows as selected because its ordinal is 1.
        BasicDropdownPropertyEditor(
            project = project,
            items = lottieAssetTypes,
            onItemSelected = { index, _ ->
                composeNodeCallbacks.onTraitUpdated(node, lottieTrait.copy(
                    assetType = LottieAssetType.entries[index]
                ))
            },
            modifier = Modifier.width(140.dp),
            label = "",
            selectedIndex = lottieTrait.assetType.ordinal,
            dense = true,
        )
    }

    // Only the assetType field changes when the source switches, so the stored asset and URL both
    // survive and return if the user switches back.
    when(lottieTrait.assetType) {
        LottieAssetType.Asset -> {
            InspectorRow("Asset") {
                // The click index below refers to this same list, so the items and the lookup must
                // come from one snapshot of the project's Lottie assets.
                val lottieAssets = project.assetHolder.lottieAnimations
                Box(
                    modifier = Modifier
                        .width(180.dp)
                        .height(28.dp)
                        .clip(RoundedCornerShape(6.dp))
                        .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.6f))
                        .border(0.5.dp, MaterialTheme.colorScheme.outlineVariant, RoundedCornerShape(6.dp)),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // When no asset has been chosen yet, blobInfoWrapper is null and the button
                    // shows no text.
                    DropdownProperty(
                        project = project,
                        items = lottieAssets,
                        buttonContent = {
                            lottieTrait.blobInfoWrapper?.let { blobInfoWrapper ->
                                Text(
                                    text = blobInfoWrapper.fileName,
                                    color = MaterialTheme.colorScheme.onSurface,
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 1,
                                    style = MaterialTheme.typography.bodyMedium,
                                )
                            }
                        },
                        itemContent = { Text(it.fileName) },
                        onClick = { index: Int, _ ->
                            val lottieAsset = lottieAssets[index]
                            composeNodeCallbacks.onTraitUpdated(node, lottieTrait.copy(blobInfoWrapper = lottieAsset))
                        },
                        selectedItem = lottieTrait.blobInfoWrapper,
                    )
                }
            }
        }
        LottieAssetType.Network -> {
            InspectorRow("URL") {
                // Valid edits go through onParamsUpdatedWithLazyListSource rather than
                // onTraitUpdated, so the lazy list source travels with the new URL. Each error
                // message in the returned result launches its own snackbar. The default request
                // replaces the URL with a fixed intrinsic sample URL.
                AssignableEditableTextPropertyEditor<StringProperty>(
                    project = project,
                    node = node,
                    type = ZaltaBexType.StringType(),
                    onValidPropertyChanged = { property, lazyListSource ->
                        val result = composeNodeCallbacks.onParamsUpdatedWithLazyListSource(
                            node, lottieTrait.copy(url = property), lazyListSource
                        )
                        result.errorMessages.forEach { msg ->
                            scope.launch { onShowSnackbar(msg, null) }
                        }
                    },
                    modifier = Modifier.width(180.dp),
                    label = "",
                    value = lottieTrait.url,
                    onTraitPropertyDefaultRequest = {
                        composeNodeCallbacks.onTraitUpdated(
                            node, lottieTrait.copy(
                                url = StringProperty.StringIntrinsicValue("https://assets5.lottiefiles.com/packages/lf20_V9t630.json")
                            )
                        )
                    },
                    compact = true,
                )
            }
        }
    }

    // Playback Section
    SectionHeader("PLAYBACK")

    // Loop Switch
    InspectorRow("Loop") {
        // Toggling the switch stores the new checked state directly as the trait's loop flag.
        InspectorSwitch(
            checked = lottieTrait.loop,
            onCheckedChange = { isChecked ->
                composeNodeCallbacks.onTraitUpdated(
                    node, lottieTrait.copy(loop = isChecked)
                )
            },
        )
    }

    // Speed
    InspectorRow("Speed", isLast = true) {
        // The speed is shown through Float.toString, so 1f appears as "1.0". On change,
        // value.toFloat() throws NumberFormatException for any text that does not parse as a
        // float.
        val floatValidator = FloatValidator(false, false)
        BasicEditableTextProperty(
            value = lottieTrait.speed.toString(),
            onValueChange = { value ->
                composeNodeCallbacks.onTraitUpdated(
                    node, lottieTrait.copy(speed = value.toFloat())
                )
            },
            label = "",
            modifier = Modifier.width(80.dp),
            validator = floatValidator::validate,
            compact = true,
        )
    }
}
