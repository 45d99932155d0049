package io.zaltabex.domain.model.project.firebase

import io.zaltabex.domain.model.datatype.DataType
import io.zaltabex.domain.model.project.Project
import kotlinx.serialization.Serializable

/**
 * A Firestore collection of the project's Firebase project, by [name], whose documents are values
 * of the project's data type [dataTypeId].
 */
@Serializable
data class FirestoreCollection(
    val name: String,
    val dataTypeId: String? = null,
) {
    /** A collection's id is its name, which Firestore keeps unique. */
    val id: String get() = name

    /** The data type of [project] this collection's documents hold, or null when it is gone. */
    fun findCompanionDataType(project: Project): DataType? =
        dataTypeId?.let { id -> project.dataTypeHolder.dataTypes.firstOrNull { it.id == id } }
}
