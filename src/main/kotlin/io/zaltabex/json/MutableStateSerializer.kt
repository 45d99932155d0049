package io.zaltabex.json

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/** Saves a [MutableState] as its current value, and loads it back as a new state holding that value. */
class MutableStateSerializer<T>(private val valueSerializer: KSerializer<T>) : KSerializer<MutableState<T>> {
    override val descriptor: SerialDescriptor = valueSerializer.descriptor

    override fun serialize(encoder: Encoder, value: MutableState<T>) =
        valueSerializer.serialize(encoder, value.value)

    override fun deserialize(decoder: Decoder): MutableState<T> =
        mutableStateOf(valueSerializer.deserialize(decoder))
}
