package io.zaltabex.presentation.firestore.view

import io.zaltabex.domain.model.datatype.FieldType

/** What the rows of the Firestore editor report: a collection focused, a field renamed or retyped. */
class FirestoreCollectionScreenCallbacks(
    val onFocusedFirestoreCollectionIndexUpdated: (Int) -> Unit,
    val onDataFieldNameUpdated: (Int, String) -> Unit,
    val onDataFieldDefaultValueUpdated: (Int, FieldType<*>) -> Unit,
)
