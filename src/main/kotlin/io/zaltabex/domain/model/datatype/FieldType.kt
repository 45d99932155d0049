package io.zaltabex.domain.model.datatype

import kotlinx.serialization.Serializable

/**
 * The type of a [DataField]. [T] is the Kotlin type of one value of the field; [isList] makes the
 * field a list of such values.
 */
@Serializable
sealed interface FieldType<T> {
    val isList: kotlin.Boolean

    @Serializable
    data class String(override val isList: kotlin.Boolean = false) : FieldType<kotlin.String>

    @Serializable
    data class Int(override val isList: kotlin.Boolean = false) : FieldType<kotlin.Int>

    @Serializable
    data class Float(override val isList: kotlin.Boolean = false) : FieldType<kotlin.Float>

    @Serializable
    data class Boolean(override val isList: kotlin.Boolean = false) : FieldType<kotlin.Boolean>

    /** A point in time (a Firestore timestamp). */
    @Serializable
    data class Instant(override val isList: kotlin.Boolean = false) : FieldType<kotlin.Long>

    /** A value of another data type of the project, found by [dataTypeId]; [className] is its name when made. */
    @Serializable
    data class CustomDataType(
        val dataTypeId: kotlin.String,
        override val isList: kotlin.Boolean = false,
        val className: kotlin.String = "",
    ) : FieldType<DataTypeDefaultValue>

    /** The id of the Firestore document that holds the value; never a list. */
    @Serializable
    data object DocumentId : FieldType<kotlin.String> {
        override val isList: kotlin.Boolean get() = false
    }
}
