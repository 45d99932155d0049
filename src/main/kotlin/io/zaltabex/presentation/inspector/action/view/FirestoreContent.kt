/*
 * Renders the Firestore part of an action inspector: a collapsible header that lists every
 * FirestoreAction entry for selection, plus detail editors for the save, update and delete
 * document actions. The header's expanded state is seeded from whether the project has a Firebase
 * project id. Without one, the header is dimmed, wrapped in a tooltip and its expander is
 * disabled. Each detail editor shows a collection dropdown bound to the action's collectionId and
 * resolves that collection's data type through the project. Only when both resolve does it show
 * the field-update and/or where-clause editors. Every edit goes out as a copy of the incoming
 * action passed to onEditAction, and no editor keeps its own copy. The caller must pass the
 * updated action back in for the change to appear.
 */
package io.zaltabex.presentation.inspector.action.view

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.keyframes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import io.zaltabex.Res
import io.zaltabex.connect_with_firebase_to_proceed_go_to_settings
import io.zaltabex.domain.model.action.Action
import io.zaltabex.domain.model.action.DataFieldUpdateProperty
import io.zaltabex.domain.model.action.FirestoreAction
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.findDataTypeOrNull
import io.zaltabex.domain.model.project.findFirestoreCollectionOrNull
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNode
import io.zaltabex.domain.model.type.defaultValue
import io.zaltabex.domain.model.type.type
import io.zaltabex.presentation.inspector.action.view.datatype.WhereExpressionEditor
import io.zaltabex.presentation.view.common.Tooltip
import io.zaltabex.presentation.view.organisms.propertyeditor.BasicDropdownPropertyEditor
import io.zaltabex.ui.modifier.hoverIconClickable
import io.zaltabex.ui.modifier.hoverOverlay
import io.zaltabex.ui.utils.TreeExpanderInverse
import org.jetbrains.compose.resources.stringResource

/**
 * Selection list for Firestore actions. actionInEdit only drives the highlight of the matching
 * row, and clicking a row reports that entry through onActionSelected.
 */
@Composable
fun FirestoreContent(
    project: Project,
    actionInEdit: Action?,
    onActionSelected: (Action) -> Unit,
) {
    // Firebase counts as connected only when firebaseProjectId is non-null. This is recomputed on
    // every recomposition, unlike the opened state below.
    val isFirebaseConnected = project.firebaseAppInfoHolder.firebaseAppInfo.firebaseProjectId != null
    // remember evaluates the initial value only once per composition. If the project gets
    // connected after this first appears, the list stays collapsed until the user opens it.
    var firestoreActionsOpened by remember { mutableStateOf(isFirebaseConnected) }
    val firebaseTooltipText = stringResource(Res.string.connect_with_firebase_to_proceed_go_to_settings)
    // The 100 ms keyframes spec animates the column's height as the action list is added or
    // removed.
    Column(modifier = Modifier.animateContentSize(animationSpec = keyframes { this.durationMillis = 100 })) {
        // In the disconnected branch the header row has no clickable modifier.
        if (!isFirebaseConnected) {
            Tooltip(
                text = firebaseTooltipText,
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = "Firestore",
                        modifier = Modifier
                            .padding(start = 8.dp)
                            .alpha(0.5f),
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    Spacer(Modifier.weight(1f))
                    // With enabled = false the toggle cannot fire, so the list stays in its
                    // initial state. That state is closed, because it was seeded from
                    // isFirebaseConnected being false.
                    TreeExpanderInverse(
                        isExpanded = firestoreActionsOpened,
                        onClick = {
                            firestoreActionsOpened = !firestoreActionsOpened
                        },
                        enabled = false,
                    )
                }
            }
        } else {
            // When connected, clicking anywhere on the row flips the same state as the expander,
            // so both stay in sync.
            Row(
                modifier = Modifier.clickable {
                    firestoreActionsOpened = !firestoreActionsOpened
                },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = "Firebase Firestore",
                    modifier = Modifier.padding(start = 8.dp),
                    style = MaterialTheme.typography.bodyMedium,
                )
                Spacer(Modifier.weight(1f))
                TreeExpanderInverse(
                    isExpanded = firestoreActionsOpened,
                    onClick = {
                        firestoreActionsOpened = !firestoreActionsOpened
                    },
                )
            }
        }
        // Visibility depends only on the opened flag, not re-checked against the connection.
        if (firestoreActionsOpened) {
            // Rows are highlighted by comparing names with actionInEdit, so an edited action whose
            // fields differ from the entry still marks its row.
            FirestoreAction.entries().forEach { firestoreAction ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .hoverIconClickable()
                        .hoverOverlay()
                        .padding(vertical = 4.dp)
                        .padding(
                            start = 8.dp,
                        )
                        .clickable {
                            // The bare entry is reported, with whatever default fields it carries,
                            // not the action currently being edited.
                            onActionSelected(firestoreAction)
                        }
                        .selectedActionModifier(actionInEdit) { actionInEdit is FirestoreAction && actionInEdit.name == firestoreAction.name },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = firestoreAction.name,
                        modifier = Modifier.padding(start = 8.dp),
                        color = MaterialTheme.colorScheme.secondary,
                        style = MaterialTheme.typography.bodyMedium,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }
    }
}

/**
 * Editor for SaveToFirestore. Picking a collection replaces all field updates, while field edits
 * keep the chosen collection.
 */
@Composable
fun SaveToFirestoreContentDetail(
    project: Project,
    initialAction: FirestoreAction.SaveToFirestore,
    composeNode: ComposeNode,
    onEditAction: (Action) -> Unit,
) {
    Column {
        // The dropdown items and onItemSelected index into this same list, so the event index maps
        // straight back to a collection.
        val collections = project.firebaseAppInfoHolder.firebaseAppInfo.firestoreCollections
        // selectedIndex becomes null when collectionId is null or no collection has that id,
        // because indexOfFirst returns -1. On selection, a data type with 3 fields yields 3
        // DataFieldUpdateProperty entries holding each field type's default value, and earlier
        // values are dropped. If the collection or its data type can't be found, the list is
        // empty.
        BasicDropdownPropertyEditor(
            project = project,
            items = collections.map { it.name },
            onItemSelected = { event, _ ->
                val selectedItem = collections[event]
                val firestoreCollection = project.findFirestoreCollectionOrNull(selectedItem.id)
                val dataType = firestoreCollection?.dataTypeId?.let { project.findDataTypeOrNull(it) }
                // Changing the collection resets the field updates to the data type's default values
                val defaultFieldUpdateProperties = dataType?.fields?.map { dataField ->
                    DataFieldUpdateProperty(
                        fieldId = dataField.id,
                        value = dataField.fieldType.type().defaultValue(),
                    )
                }?.toMutableList() ?: mutableListOf()

                onEditAction(initialAction.copy(
                    collectionId = selectedItem.id,
                    dataFieldUpdateProperties = defaultFieldUpdateProperties,
                ))
            },
            selectedIndex = collections.indexOfFirst { it.id == initialAction.collectionId }.takeIf { it >= 0 },
            label = "Collection",
        )
        // This resolves from the id stored in the action rather than the dropdown. A missing
        // collection or data type hides the field editor entirely.
        val firestoreCollection = initialAction.collectionId?.let { project.findFirestoreCollectionOrNull(it) }
        val dataType = firestoreCollection?.dataTypeId?.let { project.findDataTypeOrNull(it) }
        if (dataType != null) {
            // Updated properties are copied into a new mutable list before being placed in the
            // action copy.
            EditUpdatePropertiesForDataType(
                project,
                composeNode,
                initialAction.dataFieldUpdateProperties,
                dataType,
                { updatedProperties ->
                    onEditAction(initialAction.copy(dataFieldUpdateProperties = updatedProperties.toMutableList()))
                },
            )
        }
    }
}

/**
 * Editor for UpdateDocument. Unlike the save editor, switching collection keeps the existing field
 * updates and filterExpression.
 */
@Composable
fun UpdateFirestoreDocumentContentDetail(
    project: Project,
    initialAction: FirestoreAction.UpdateDocument,
    composeNode: ComposeNode,
    onEditAction: (Action) -> Unit,
) {
    Column {
        val collections = project.firebaseAppInfoHolder.firebaseAppInfo.firestoreCollections
        BasicDropdownPropertyEditor(
            project = project,
            items = collections.map { it.name },
            onItemSelected = { event, _ ->
                val selectedItem = collections[event]
                onEditAction(initialAction.copy(collectionId = selectedItem.id))
            },
            selectedIndex = collections.indexOfFirst { it.id == initialAction.collectionId }.takeIf { it >= 0 },
            label = "Collection",
        )
        // Both the field editor and the where editor below require the data type to resolve.
        val firestoreCollection = initialAction.collectionId?.let { project.findFirestoreCollectionOrNull(it) }
        val dataType = firestoreCollection?.dataTypeId?.let { project.findDataTypeOrNull(it) }
        if (dataType != null) {
            EditUpdatePropertiesForDataType(
                project,
                composeNode,
                initialAction.dataFieldUpdateProperties,
                dataType,
                { updatedProperties ->
                    onEditAction(initialAction.copy(dataFieldUpdateProperties = updatedProperties.toMutableList()))
                },
            )
            // firestoreCollection is non-null here, because dataType can only resolve through it.
            // Filter edits replace only filterExpression in the copy.
            WhereExpressionEditor(
                project,
                composeNode,
                firestoreCollection,
                dataType,
                initialAction.filterExpression,
                { updatedExpression ->
                    onEditAction(initialAction.copy(filterExpression = updatedExpression))
                },
            )
        }
    }
}

/**
 * Editor for DeleteDocument. It offers a collection and a where filter but no field updates.
 */
@Composable
fun DeleteFirestoreDocumentContentDetail(
    project: Project,
    initialAction: FirestoreAction.DeleteDocument,
    composeNode: ComposeNode,
    onEditAction: (Action) -> Unit,
) {
    Column {
        val collections = project.firebaseAppInfoHolder.firebaseAppInfo.firestoreCollections
        // A collection change replaces only collectionId and keeps any filterExpression already
        // set.
        BasicDropdownPropertyEditor(
            project = project,
            items = collections.map { it.name },
            onItemSelected = { event, _ ->
                val selectedItem = collections[event]
                onEditAction(initialAction.copy(collectionId = selectedItem.id))
            },
            selectedIndex = collections.indexOfFirst { it.id == initialAction.collectionId }.takeIf { it >= 0 },
            label = "Collection",
        )
        val firestoreCollection = initialAction.collectionId?.let { project.findFirestoreCollectionOrNull(it) }
        val dataType = firestoreCollection?.dataTypeId?.let { project.findDataTypeOrNull(it) }
        // The filter editor shows only when the stored collection and its data type both resolve.
        if (dataType != null) {
            WhereExpressionEditor(
                project,
                composeNode,
                firestoreCollection,
                dataType,
                initialAction.filterExpression,
                { updatedExpression ->
                    onEditAction(initialAction.copy(filterExpression = updatedExpression))
                },
            )
        }
    }
}
