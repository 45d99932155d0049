package io.zaltabex.domain.model.apieditor

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonPrimitive

/**
 * A JSON document [json] and the node of it picked at [jsonPath]: `$` (or "") for the root, then
 * `.key`, `["key"]` for keys with other characters, and `[index]` for array elements, e.g.
 * `$.data[0].user`.
 */
@Serializable
data class JsonWithJsonPath(
    val jsonPath: String = "",
    @Serializable(with = JsonTextSerializer::class)
    val json: JsonElement = JsonNull,
) {
    /** The node at [jsonPath], or null when the document has no such node. */
    val jsonElement: JsonElement?
        get() {
            var node: JsonElement = json
            for (match in segment.findAll(jsonPath.removePrefix("$"))) {
                val (key, index, quotedKey) = match.destructured
                node = when {
                    index.isNotEmpty() -> (node as? JsonArray)?.getOrNull(index.toInt())
                    else -> (node as? JsonObject)?.get(key.ifEmpty { Json.parseToJsonElement("\"$quotedKey\"").jsonPrimitive.content })
                } ?: return null
            }
            return node
        }

    companion object {
        private val segment = Regex("""\.([A-Za-z0-9_$-]+)|\[(\d+)]|\["((?:[^"\\]|\\.)*)"]""")

        /** The path of the value under [key] of the object at [parent]. */
        fun childPath(parent: String, key: String): String =
            if (key.matches(Regex("[A-Za-z0-9_$-]+"))) "$parent.$key" else "$parent[${JsonPrimitive(key)}]"

        /** The path of the element [index] of the array at [parent]. */
        fun indexPath(parent: String, index: Int): String = "$parent[$index]"
    }
}

/** Saves a JSON element as its text, so formats other than JSON (the project's YAML) can hold it. */
object JsonTextSerializer : KSerializer<JsonElement> {
    override val descriptor = PrimitiveSerialDescriptor("io.zaltabex.JsonText", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: JsonElement) = encoder.encodeString(value.toString())

    override fun deserialize(decoder: Decoder): JsonElement = Json.parseToJsonElement(decoder.decodeString())
}
