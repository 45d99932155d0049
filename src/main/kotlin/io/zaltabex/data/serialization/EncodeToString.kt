package io.zaltabex.data.serialization

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy

/** [value] as the YAML the AI assistant reads and writes. */
fun <T> encodeToString(serializer: SerializationStrategy<T>, value: T): String =
    yamlDefaultSerializer.encodeToString(serializer, value)

/** Reads [text] as YAML; throws a SerializationException (or IllegalArgumentException) when it isn't one. */
fun <T> decodeFromString(deserializer: DeserializationStrategy<T>, text: String): T =
    yamlDefaultSerializer.decodeFromString(deserializer, text)
