/*
 * Models the values a user assigns to node parameters as sealed families, one per value kind, each
 * holding a literal value. Every value renders two ways: displayText for the inspector, and
 * asCodeExpression as Kotlin source for generated code. As @Serializable sealed types, they are
 * stored polymorphically with kotlinx.serialization.
 */
package io.zaltabex.domain.model.property

import androidx.compose.ui.graphics.toArgb
import io.zaltabex.domain.model.enumwrapper.EnumWrapper
import io.zaltabex.domain.model.parameter.wrapper.ColorWrapper
import io.zaltabex.domain.model.project.Project
import kotlinx.serialization.Serializable

/** A value a node's parameter holds, as the user set it in the inspector. */
@Serializable
sealed interface AssignableProperty {
    /** The text the inspector shows for it. */
    fun displayText(project: Project): String

    /** The Kotlin expression the generated code writes for it. */
    fun asCodeExpression(): String
}

@Serializable
sealed interface StringProperty : AssignableProperty {
    @Serializable
    data class StringIntrinsicValue(val value: String = "") : StringProperty {
        override fun displayText(project: Project) = value
        /**
         * Backslashes are escaped first, so the backslashes added by the later replacements aren't
         * doubled. $ is escaped so the literal isn't read as a string template. Example: a"b$c
         * becomes "a\"b\$c".
         */
        override fun asCodeExpression() = "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"").replace("$", "\\$")
            .replace("\n", "\\n").replace("\r", "\\r") + "\""
    }
}

@Serializable
sealed interface IntProperty : AssignableProperty {
    @Serializable
    data class IntIntrinsicValue(val value: Int = 0) : IntProperty {
        override fun displayText(project: Project) = value.toString()
        override fun asCodeExpression() = value.toString()
    }
}

@Serializable
sealed interface FloatProperty : AssignableProperty {
    @Serializable
    data class FloatIntrinsicValue(val value: Float = 0f) : FloatProperty {
        override fun displayText(project: Project) = value.toString()
        /**
         * The f suffix makes a Float literal: 1.5 gives 1.5f, and the default gives 0.0f.
         */
        override fun asCodeExpression() = "${value}f"
    }
}

@Serializable
sealed interface BooleanProperty : AssignableProperty {
    @Serializable
    data class BooleanIntrinsicValue(val value: Boolean = false) : BooleanProperty {
        override fun displayText(project: Project) = value.toString()
        override fun asCodeExpression() = value.toString()
    }

    /** No condition set. */
    @Serializable
    data object Empty : BooleanProperty {
        override fun displayText(project: Project) = ""
        /**
         * With no condition set, the code gets true, so the condition never restricts anything,
         * while the inspector shows blank text.
         */
        override fun asCodeExpression() = "true"
    }
}

@Serializable
sealed interface ColorProperty : AssignableProperty {
    @Serializable
    data class ColorIntrinsicValue(val value: ColorWrapper = ColorWrapper()) : ColorProperty {
        override fun displayText(project: Project) =
            value.colorProvider?.name ?: value.color?.let { "#%08X".format(it.toArgb()) } ?: ""

        /**
         * A theme color provider wins over a raw color, as in displayText. A raw opaque red
         * becomes Color(0xFFFF0000) and shows as #FFFF0000. With neither, the code gets
         * Color.Unspecified and the inspector shows nothing.
         */
        override fun asCodeExpression() =
            value.colorProvider?.let { "MaterialTheme.colorScheme.${it.codeName}" }
                ?: value.color?.let { "Color(0x%08X)".format(it.toArgb()) } ?: "Color.Unspecified"
    }
}

/** An entry of an [EnumWrapper] enum. */
@Serializable
data class EnumProperty(val value: EnumWrapper) : AssignableProperty {
    override fun displayText(project: Project) = value.name
    override fun asCodeExpression() = "${value::class.simpleName}.${value.name}"
}
