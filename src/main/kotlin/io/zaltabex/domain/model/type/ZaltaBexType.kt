package io.zaltabex.domain.model.type

import kotlinx.serialization.Serializable

/** The type of a value the designed app holds (a parameter, a property or a state). */
@Serializable
sealed class ZaltaBexType {
    /** The type's name in generated Kotlin code. */
    abstract fun kotlinName(): String

    @Serializable
    class StringType : ZaltaBexType() {
        override fun kotlinName() = "String"
    }

    @Serializable
    class IntType : ZaltaBexType() {
        override fun kotlinName() = "Int"
    }

    @Serializable
    class FloatType : ZaltaBexType() {
        override fun kotlinName() = "Float"
    }

    @Serializable
    class BooleanType : ZaltaBexType() {
        override fun kotlinName() = "Boolean"
    }

    @Serializable
    class Color : ZaltaBexType() {
        override fun kotlinName() = "Color"
    }
}

/** The value a new property of this type starts with. */
fun ZaltaBexType.defaultValue(): io.zaltabex.domain.model.property.AssignableProperty = when (this) {
    is ZaltaBexType.IntType -> io.zaltabex.domain.model.property.IntProperty.IntIntrinsicValue()
    is ZaltaBexType.FloatType -> io.zaltabex.domain.model.property.FloatProperty.FloatIntrinsicValue()
    is ZaltaBexType.BooleanType -> io.zaltabex.domain.model.property.BooleanProperty.BooleanIntrinsicValue()
    is ZaltaBexType.Color -> io.zaltabex.domain.model.property.ColorProperty.ColorIntrinsicValue()
    is ZaltaBexType.StringType -> io.zaltabex.domain.model.property.StringProperty.StringIntrinsicValue()
}

/** The property type of a data field's values (text for ids, instants and custom types). */
fun io.zaltabex.domain.model.datatype.FieldType<*>.type(): ZaltaBexType = when (this) {
    is io.zaltabex.domain.model.datatype.FieldType.Int -> ZaltaBexType.IntType()
    is io.zaltabex.domain.model.datatype.FieldType.Float -> ZaltaBexType.FloatType()
    is io.zaltabex.domain.model.datatype.FieldType.Boolean -> ZaltaBexType.BooleanType()
    else -> ZaltaBexType.StringType()
}
