package io.zaltabex.json

import io.zaltabex.override.mutableStateListEqualsOverrideOf
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Saves a list as a plain list, and loads it back as a snapshot state list
 * ([mutableStateListEqualsOverrideOf]), so screens that read it redraw when it changes.
 */
class StateListSerializer<T>(elementSerializer: KSerializer<T>) : KSerializer<MutableList<T>> {
    private val listSerializer = ListSerializer(elementSerializer)

    override val descriptor: SerialDescriptor = listSerializer.descriptor

    override fun serialize(encoder: Encoder, value: MutableList<T>) =
        listSerializer.serialize(encoder, value.toList())

    override fun deserialize(decoder: Decoder): MutableList<T> =
        mutableStateListEqualsOverrideOf<T>().apply { addAll(listSerializer.deserialize(decoder)) }
}
