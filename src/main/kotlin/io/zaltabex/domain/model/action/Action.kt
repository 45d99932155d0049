/*
 * Models a node's click actions in the designed app as a serializable sealed hierarchy, grouped
 * under messaging, navigation and Firestore sub-interfaces. Every concrete action can be built
 * with no arguments, because every constructor parameter has a default, so FirestoreAction.entries
 * can offer blank instances. Each action reports a fixed display name.
 */
package io.zaltabex.domain.model.action

import io.zaltabex.domain.model.property.AssignableProperty
import io.zaltabex.domain.model.property.StringProperty
import kotlinx.serialization.Serializable

/** Something a node does when clicked, in the designed app. */
@Serializable
sealed interface Action {
    /**
     * Each concrete type returns a constant from a getter, so the name has no backing field and is
     * not written when the action is serialized.
     */
    val name: String
}

@Serializable
sealed interface ShowMessaging : Action {
    /** Shows [message] in a snackbar. */
    @Serializable
    data class Snackbar(val message: AssignableProperty = StringProperty.StringIntrinsicValue("")) : ShowMessaging {
        override val name get() = "Show snackbar"
    }
}

/**
 * NavigateBack is an object because it carries no data, while NavigateTo starts with an empty
 * screenId.
 */
@Serializable
sealed interface Navigation : Action {
    /** Opens the screen [screenId]. */
    @Serializable
    data class NavigateTo(val screenId: String = "") : Navigation {
        override val name get() = "Navigate to"
    }

    @Serializable
    data object NavigateBack : Navigation {
        override val name get() = "Navigate back"
    }
}

/** A new value for one field of a Firestore document. */
@Serializable
data class DataFieldUpdateProperty(val fieldId: String, val value: AssignableProperty)

/** Which documents an update or delete touches: those whose field [fieldId] equals [value]. */
@Serializable
data class FilterExpression(val fieldId: String = "", val value: AssignableProperty = StringProperty.StringIntrinsicValue(""))

@Serializable
sealed interface FirestoreAction : Action {
    /**
     * Null by default in all three Firestore actions.
     */
    val collectionId: String?

    @Serializable
    data class SaveToFirestore(
        override val collectionId: String? = null,
        val dataFieldUpdateProperties: MutableList<DataFieldUpdateProperty> = mutableListOf(),
    ) : FirestoreAction {
        override val name get() = "Save to Firestore"
    }

    /**
     * Works like SaveToFirestore but adds filterExpression, null by default, which picks the
     * documents that get the new values.
     */
    @Serializable
    data class UpdateDocument(
        override val collectionId: String? = null,
        val dataFieldUpdateProperties: MutableList<DataFieldUpdateProperty> = mutableListOf(),
        val filterExpression: FilterExpression? = null,
    ) : FirestoreAction {
        override val name get() = "Update document"
    }

    @Serializable
    data class DeleteDocument(
        override val collectionId: String? = null,
        val filterExpression: FilterExpression? = null,
    ) : FirestoreAction {
        override val name get() = "Delete document"
    }

    companion object {
        /**
         * Makes new instances on each call, so each one gets its own empty field list.
         */
        fun entries(): List<FirestoreAction> = listOf(SaveToFirestore(), UpdateDocument(), DeleteDocument())
    }
}
