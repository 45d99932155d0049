package io.zaltabex.domain.model.enumwrapper

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/** An enum whose entries a property can hold ([io.zaltabex.domain.model.property.EnumProperty]). */
@Serializable(with = EnumWrapperSerializer::class)
interface EnumWrapper {
    val name: String
}

/** Whether a node shows always, or only while its condition holds. */
enum class NodeVisibility : EnumWrapper { AlwaysVisible, Conditional }

/** Saves an enum entry as its class name and entry name. */
object EnumWrapperSerializer : KSerializer<EnumWrapper> {
    override val descriptor = PrimitiveSerialDescriptor("EnumWrapper", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: EnumWrapper) =
        encoder.encodeString("${value::class.java.name}#${value.name}")

    override fun deserialize(decoder: Decoder): EnumWrapper {
        val (className, name) = decoder.decodeString().split("#", limit = 2)
        return Class.forName(className).enumConstants.map { it as EnumWrapper }.first { it.name == name }
    }
}
