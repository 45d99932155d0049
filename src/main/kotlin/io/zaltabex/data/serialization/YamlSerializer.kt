package io.zaltabex.data.serialization

import com.charleskorn.kaml.Yaml
import com.charleskorn.kaml.YamlConfiguration
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.modules.SerializersModule

/**
 * The YAML format for text handed to the AI assistant. Besides @Serializable classes it writes plain
 * values typed `Any`: strings, numbers, booleans, lists and string-keyed maps of them.
 */
val yamlDefaultSerializer = Yaml(
    serializersModule = SerializersModule { contextual(Any::class, PlainValueSerializer) },
    configuration = YamlConfiguration(encodeDefaults = true, strictMode = false),
)

/** Writes a plain value by its run-time type; reading back is not supported. */
private object PlainValueSerializer : KSerializer<Any> {
    override val descriptor = PrimitiveSerialDescriptor("io.zaltabex.PlainValue", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: Any) {
        when (value) {
            is String -> encoder.encodeString(value)
            is Boolean -> encoder.encodeBoolean(value)
            is Int -> encoder.encodeInt(value)
            is Long -> encoder.encodeLong(value)
            is Float -> encoder.encodeFloat(value)
            is Double -> encoder.encodeDouble(value)
            is Enum<*> -> encoder.encodeString(value.name)
            is List<*> -> encoder.encodeSerializableValue(ListSerializer(this), value.map { it ?: "null" })
            is Map<*, *> -> encoder.encodeSerializableValue(
                MapSerializer(String.serializer(), this),
                value.entries.associate { (k, v) -> k.toString() to (v ?: "null") },
            )
            else -> encoder.encodeString(value.toString())
        }
    }

    override fun deserialize(decoder: Decoder): Any =
        throw SerializationException("Plain values are written only")
}
