/*
 * Describes a component parameter's Kotlin type and default value. ParameterType records which
 * type a parameter has and whether it is a list, and displayName turns that into the text the user
 * sees, looking up custom data type names in the project. Each ParameterWrapper kind pairs an id,
 * a variable name, a type and an optional flag with a default value of its own Kotlin type. The
 * copy extension changes fields and can switch a parameter to another kind while keeping its id.
 * entries() supplies one blank parameter of each basic kind.
 */
package io.zaltabex.domain.model.project

import io.zaltabex.domain.model.parameter.wrapper.ColorWrapper
import kotlinx.serialization.Serializable
import java.util.UUID

/** The type of a parameter; [listType] makes it a list of such values. */
@Serializable
sealed interface ParameterType {
    /**
     * True when the value is a list of this type; displayName then wraps the name in List<...>.
     */
    val listType: Boolean

    fun isList(): Boolean = listType

    /** The same type, as a list or not. */
    fun copyWith(isList: Boolean): ParameterType

    /** The Kotlin type as shown to the user, with `?` when [nullable]. */
    fun displayName(project: Project, nullable: Boolean = false): String {
        // For a CustomDataType this is the class name of the project's data type with that id, or
        // the text "Custom Data Type" when the project has no data type with that id.
        val name = when (this) {
            is StringType -> "String"
            is IntType -> "Int"
            is FloatType -> "Float"
            is BooleanType -> "Boolean"
            is ColorType -> "Color"
            is CustomDataType -> project.findDataTypeOrNull(dataTypeId)?.className ?: "Custom Data Type"
        }
        // The ? goes on the element type, not on the list, so StringType(listType = true) with
        // nullable = true gives "List<String?>" and never "List<String>?".
        val single = if (nullable) "$name?" else name
        return if (listType) "List<$single>" else single
    }

    @Serializable
    data class StringType(override val listType: Boolean = false) : ParameterType {
        /**
         * Only listType changes; every other field, such as CustomDataType's dataTypeId, is kept.
         */
        override fun copyWith(isList: Boolean) = copy(listType = isList)
    }

    @Serializable
    data class IntType(override val listType: Boolean = false) : ParameterType {
        override fun copyWith(isList: Boolean) = copy(listType = isList)
    }

    @Serializable
    data class FloatType(override val listType: Boolean = false) : ParameterType {
        override fun copyWith(isList: Boolean) = copy(listType = isList)
    }

    @Serializable
    data class BooleanType(override val listType: Boolean = false) : ParameterType {
        override fun copyWith(isList: Boolean) = copy(listType = isList)
    }

    @Serializable
    data class ColorType(override val listType: Boolean = false) : ParameterType {
        override fun copyWith(isList: Boolean) = copy(listType = isList)
    }

    /** A value of the project's data type [dataTypeId]. */
    @Serializable
    data class CustomDataType(val dataTypeId: String, override val listType: Boolean = false) : ParameterType {
        override fun copyWith(isList: Boolean) = copy(listType = isList)
    }
}

/**
 * A parameter of a component: its [variableName] in the generated code, its [parameterType], and
 * whether it [isOptional] (then it takes its default value when not passed).
 */
@Serializable
sealed interface ParameterWrapper<T> {
    /**
     * Generated as a random UUID by default; copy keeps it even when the parameter switches to
     * another kind.
     */
    val id: String
    val variableName: String
    val parameterType: ParameterType
    /**
     * When true, the parameter takes its default value when it is not passed;
     * CustomDataTypeParameter has no default value.
     */
    val isOptional: Boolean

    /**
     * defaultValue is always a single String, even when parameterType is set to a list.
     */
    @Serializable
    data class StringParameter(
        override val id: String = UUID.randomUUID().toString(),
        override val variableName: String,
        override val parameterType: ParameterType = ParameterType.StringType(),
        override val isOptional: Boolean = false,
        val defaultValue: String = "",
    ) : ParameterWrapper<String>

    @Serializable
    data class IntParameter(
        override val id: String = UUID.randomUUID().toString(),
        override val variableName: String,
        override val parameterType: ParameterType = ParameterType.IntType(),
        override val isOptional: Boolean = false,
        val defaultValue: Int = 0,
    ) : ParameterWrapper<Int>

    @Serializable
    data class FloatParameter(
        override val id: String = UUID.randomUUID().toString(),
        override val variableName: String,
        override val parameterType: ParameterType = ParameterType.FloatType(),
        override val isOptional: Boolean = false,
        val defaultValue: Float = 0f,
    ) : ParameterWrapper<Float>

    @Serializable
    data class BooleanParameter(
        override val id: String = UUID.randomUUID().toString(),
        override val variableName: String,
        override val parameterType: ParameterType = ParameterType.BooleanType(),
        override val isOptional: Boolean = false,
        val defaultValue: Boolean = false,
    ) : ParameterWrapper<Boolean>

    /**
     * The default is an empty ColorWrapper, whose getColor gives Color.Unspecified because it has
     * neither a colour nor a theme role.
     */
    @Serializable
    data class ColorParameter(
        override val id: String = UUID.randomUUID().toString(),
        override val variableName: String,
        override val parameterType: ParameterType = ParameterType.ColorType(),
        override val isOptional: Boolean = false,
        val defaultValue: ColorWrapper = ColorWrapper(),
    ) : ParameterWrapper<ColorWrapper>

    /** A value of the project's data type [dataTypeId]; never a list and has no default value. */
    @Serializable
    data class CustomDataTypeParameter(
        override val id: String = UUID.randomUUID().toString(),
        override val variableName: String,
        val dataTypeId: String,
        override val isOptional: Boolean = false,
    ) : ParameterWrapper<Unit> {
        // This is computed from dataTypeId and has no backing field, so serialization does not
        // write it. listType is always false here, so a list CustomDataType passed to copy comes
        // back as a non-list type.
        override val parameterType: ParameterType get() = ParameterType.CustomDataType(dataTypeId)
    }

    /**
     * Each call builds new instances with fresh random ids. CustomDataTypeParameter is left out
     * because it cannot be built without a dataTypeId.
     */
    companion object {
        /** One parameter of each basic type, with an empty name (the add-parameter dialog's choices). */
        fun entries(): List<ParameterWrapper<*>> = listOf(
            StringParameter(variableName = ""),
            IntParameter(variableName = ""),
            FloatParameter(variableName = ""),
            BooleanParameter(variableName = ""),
            ColorParameter(variableName = ""),
        )
    }
}

/**
 * A copy of this parameter with the given fields. A [parameterType] of another kind gives a parameter
 * of that kind (same id, name and optional flag, its own default value); [value] is the new default
 * value when it fits this kind of parameter.
 */
fun ParameterWrapper<*>.copy(
    variableName: String = this.variableName,
    parameterType: ParameterType = this.parameterType,
    isOptional: Boolean = this.isOptional,
    value: Any? = null,
): ParameterWrapper<*> {
    // Compares only the classes of the two types and ignores listType. StringType() and
    // StringType(listType = true) therefore count as the same kind, so this parameter is kept and
    // only its type's list flag changes.
    val sameKind = parameterType::class == this.parameterType::class
    // For a new kind, this builds a fresh parameter of that kind with this id and the new name.
    // Its isOptional and defaultValue start at that kind's defaults; the when below then sets the
    // requested isOptional.
    val base: ParameterWrapper<*> = if (sameKind) this else when (parameterType) {
        is ParameterType.StringType -> ParameterWrapper.StringParameter(id = id, variableName = variableName)
        is ParameterType.IntType -> ParameterWrapper.IntParameter(id = id, variableName = variableName)
        is ParameterType.FloatType -> ParameterWrapper.FloatParameter(id = id, variableName = variableName)
        is ParameterType.BooleanType -> ParameterWrapper.BooleanParameter(id = id, variableName = variableName)
        is ParameterType.ColorType -> ParameterWrapper.ColorParameter(id = id, variableName = variableName)
        is ParameterType.CustomDataType ->
            ParameterWrapper.CustomDataTypeParameter(id = id, variableName = variableName, dataTypeId = parameterType.dataTypeId)
    }
    // Applies the requested fields to base. value replaces the default only when its runtime type
    // matches the kind's default type; otherwise, including null, base's default stays. For
    // example, an IntParameter given value = "5" keeps its default of 0, and a FloatParameter
    // given the Int 5 keeps 0f. A CustomDataTypeParameter ignores value.
    return when (base) {
        is ParameterWrapper.StringParameter -> base.copy(
            variableName = variableName, parameterType = parameterType, isOptional = isOptional,
            defaultValue = value as? String ?: base.defaultValue,
        )
        is ParameterWrapper.IntParameter -> base.copy(
            variableName = variableName, parameterType = parameterType, isOptional = isOptional,
            defaultValue = value as? Int ?: base.defaultValue,
        )
        is ParameterWrapper.FloatParameter -> base.copy(
            variableName = variableName, parameterType = parameterType, isOptional = isOptional,
            defaultValue = value as? Float ?: base.defaultValue,
        )
        is ParameterWrapper.BooleanParameter -> base.copy(
            variableName = variableName, parameterType = parameterType, isOptional = isOptional,
            defaultValue = value as? Boolean ?: base.defaultValue,
        )
        is ParameterWrapper.ColorParameter -> base.copy(
            variableName = variableName, parameterType = parameterType, isOptional = isOptional,
            defaultValue = value as? ColorWrapper ?: base.defaultValue,
        )
        is ParameterWrapper.CustomDataTypeParameter -> base.copy(
            variableName = variableName,
            dataTypeId = (parameterType as? ParameterType.CustomDataType)?.dataTypeId ?: base.dataTypeId,
            isOptional = isOptional,
        )
    }
}
