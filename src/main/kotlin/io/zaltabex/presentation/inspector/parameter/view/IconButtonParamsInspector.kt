/*
 * Builds the inspector panel for an icon button node. It has a content section for choosing the
 * icon source and the icon, and an appearance section for the tint. Every edit copies the current
 * IconButtonTrait with one field changed and passes it to ComposeNodeCallbacks. The panel keeps no
 * editable state of its own, so the next recomposition reads the updated trait back from
 * node.trait. The asset type picked in the first dropdown decides whether the Material icon picker
 * or the project's icon asset list is shown, and tint errors are shown as snackbars.
 */
package io.zaltabex.presentation.inspector.parameter.view

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import io.zaltabex.domain.model.parameter.IconAssetType
import io.zaltabex.domain.model.parameter.IconButtonTrait
import io.zaltabex.domain.model.parameter.wrapper.ColorWrapper
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNode
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNodeCallbacks
import io.zaltabex.domain.model.property.ColorProperty
import io.zaltabex.domain.model.type.ZaltaBexType
import io.zaltabex.platform.auth.LocalKMAuthUser
import io.zaltabex.presentation.inspector.propertyeditor.view.IconPropertyEditor
import io.zaltabex.presentation.view.organisms.propertyeditor.AssignableColorPropertyEditor
import io.zaltabex.presentation.view.organisms.propertyeditor.BasicDropdownPropertyEditor
import io.zaltabex.presentation.view.organisms.propertyeditor.DropdownProperty
import io.zaltabex.ui.InspectorRow
import io.zaltabex.ui.LocalOnShowSnackbar
import io.zaltabex.ui.utils.asIconComposable
import kotlinx.coroutines.launch

/**
 * Each callback below captures the trait snapshot read in this composition. That is why
 * iconButtonTrait is a remember key: without it, a cached lambda would copy from an older trait
 * and undo edits made since.
 */
@Composable
fun IconButtonParamsInspector(
    project: Project,
    node: ComposeNode,
    composeNodeCallbacks: ComposeNodeCallbacks,
) {
    // The cast throws if the node's trait is not an IconButtonTrait, so this inspector must only
    // be shown for icon button nodes.
    val iconButtonTrait = node.trait.value as IconButtonTrait
    // The scope belongs to this composition, so snackbar coroutines launched from the tint
    // callback are cancelled if the inspector leaves the composition.
    val coroutineScope = rememberCoroutineScope()
    // The snackbar handler is read here in composable context because a CompositionLocal cannot be
    // read from inside the plain update lambdas below.
    val onShowSnackbar = LocalOnShowSnackbar.current

    SectionHeader(title = "CONTENT")

    // Picking the item at position i stores IconAssetType.entries[i] and changes only assetType.
    // The icon, asset and tint fields carry over through copy().
    InspectorRow(label = "Icon type") {
        // The selected index maps back through IconAssetType.entries, and selectedIndex comes from
        // ordinal, so both sides use the same enum order.
        BasicDropdownPropertyEditor(
            modifier = Modifier.width(140.dp),
            project = project,
            items = IconAssetType.entries,
            label = "",
            selectedIndex = iconButtonTrait.assetType.ordinal,
            onItemSelected = remember(composeNodeCallbacks, node, iconButtonTrait) {
                { index, _ ->
                    composeNodeCallbacks.onTraitUpdated(node, iconButtonTrait.copy(assetType = IconAssetType.entries[index]))
                }
            },
            dense = true,
        )
    }

    // Only the editor for the current asset type is shown. Switching type changes assetType alone;
    // the other type's stored icon stays on the trait.
    when (iconButtonTrait.assetType) {
        IconAssetType.Material -> {
            InspectorRow(label = "Icon", true) {
                // currentIcon is null until a Material icon has been chosen, because
                // imageVectorHolder is nullable. A selection replaces only imageVectorHolder and
                // leaves blobInfoWrapper and tint as they were.
                IconPropertyEditor(
                    label = "",
                    currentIcon = iconButtonTrait.imageVectorHolder?.imageVector,
                    onIconSelected = remember(composeNodeCallbacks, node, iconButtonTrait) {
                        { imageVectorHolder ->
                            composeNodeCallbacks.onTraitUpdated(node, iconButtonTrait.copy(imageVectorHolder = imageVectorHolder))
                        }
                    },
                    compact = true,
                )
            }
        }

        // In this mode blobInfoWrapper stays null until the user picks an asset. A pick replaces
        // only that field.
        IconAssetType.CustomAsset -> {
            InspectorRow(label = "Asset", true) {
                // iconAssets is both captured by the onClick lambda and used as its remember key.
                // The index the dropdown reports is therefore looked up in the same list the items
                // were built from.
                val iconAssets = project.assetHolder.icons
                val authUser = LocalKMAuthUser.current
                // When no user is signed in, authUser is null and the empty-string fallback is
                // what asIconComposable receives.
                val userId = authUser?.id ?: ""
                // clip comes before background so the translucent fill follows the 6 dp rounded
                // corners. The border reuses the same shape so its outline lines up with the fill.
                Box(
                    modifier = Modifier
                        .width(180.dp)
                        .height(28.dp)
                        .clip(RoundedCornerShape(6.dp))
                        .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.6f))
                        .border(0.5.dp, MaterialTheme.colorScheme.outlineVariant, RoundedCornerShape(6.dp))
                        .padding(horizontal = 7.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    // selectedItem lets the dropdown mark the stored asset. Choosing the entry at
                    // index i writes iconAssets[i] into blobInfoWrapper.
                    DropdownProperty(
                        project = project,
                        items = iconAssets,
                        onClick = remember(composeNodeCallbacks, node, iconButtonTrait, iconAssets) {
                            { index, _ ->
                                composeNodeCallbacks.onTraitUpdated(node, iconButtonTrait.copy(blobInfoWrapper = iconAssets[index]))
                            }
                        },
                        buttonContent = {
                            if (iconButtonTrait.blobInfoWrapper != null) {
                                // If no asset is selected, this slot shows nothing.
                                Text(
                                    text = iconButtonTrait.blobInfoWrapper!!.fileName,
                                    color = MaterialTheme.colorScheme.onSurface,
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 1,
                                    style = MaterialTheme.typography.bodyMedium,
                                )
                            }
                        },
                        itemContent = { blobInfoWrapper ->
                            Row(
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                                verticalAlignment = Alignment.Top,
                            ) {
                                // The user id and project id are both passed in to render each
                                // asset's preview.
                                blobInfoWrapper.asIconComposable(userId, project.id)
                                // Each row pairs the preview with the file name, the same field
                                // the collapsed button shows for the current selection.
                                Text(text = blobInfoWrapper.fileName)
                            }
                        },
                        selectedItem = iconButtonTrait.blobInfoWrapper,
                    )
                }
            }
        }
    }

    SectionHeader(title = "APPEARANCE")

    // If the trait has no tint, the editor is seeded with the ambient LocalContentColor wrapped as
    // an intrinsic ColorWrapper with no custom color id or provider. The editor then shows the
    // color the button would inherit, and nothing is written to the trait here.
    InspectorRow(label = "Color", true) {
        // Edits go through onParamsUpdatedWithLazyListSource, so lazy-list child parameters travel
        // with the new tint and the returned errors come back to be shown. Reverting sets tint to
        // null, which brings back the LocalContentColor fallback above.
        AssignableColorPropertyEditor(
            modifier = Modifier.width(140.dp),
            project = project,
            node = node,
            param = ZaltaBexType.Color(),
            label = "",
            assignableProperty = iconButtonTrait.tint ?: ColorProperty.ColorIntrinsicValue(value = ColorWrapper(
                customColorId = null,
                color = LocalContentColor.current,
                colorProvider = null
            )),
            onParamsUpdatedWithLazyListSource = remember(
                composeNodeCallbacks,
                node,
                iconButtonTrait,
                coroutineScope,
                onShowSnackbar
            ) {
                { newProperty, lazyListChildParams ->
                    val result = composeNodeCallbacks.onParamsUpdatedWithLazyListSource(
                        node,
                        iconButtonTrait.copy(tint = newProperty),
                        lazyListChildParams
                    )
                    // Each error message gets its own coroutine, so showing snackbars never blocks
                    // this callback. The update itself is still applied.
                    result.errorMessages.forEach { errorMessage ->
                        coroutineScope.launch {
                            // The second argument is passed as null for every error message, so
                            // each snackbar gets only the message text.
                            onShowSnackbar(errorMessage, null)
                        }
                    }
                }
            },
            onRevertToZaltaBexTypeDefaultClicked = remember(composeNodeCallbacks, node, iconButtonTrait) {
                { composeNodeCallbacks.onTraitUpdated(node, iconButtonTrait.copy(tint = null)) }
            },
            compact = true,
        )
    }
}
