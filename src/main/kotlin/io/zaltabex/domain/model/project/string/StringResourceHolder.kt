package io.zaltabex.domain.model.project.string

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.toMutableStateList
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * The string resources of a project and the locales they are written in. The lists and the
 * default locale are snapshot state, so the string editor redraws when an operation changes them.
 *
 * @property defaultLocale the locale every key has a value in first, and the source of
 * translations; always one of [supportedLocales].
 */
@Serializable(with = StringResourceHolderSerializer::class)
class StringResourceHolder(
    stringResources: List<StringResource> = emptyList(),
    supportedLocales: List<ResourceLocale> = listOf(ResourceLocale.EN),
    defaultLocale: ResourceLocale = ResourceLocale.EN,
) {
    val stringResources: SnapshotStateList<StringResource> = stringResources.toMutableStateList()
    val supportedLocales: SnapshotStateList<ResourceLocale> = supportedLocales.toMutableStateList()
    val defaultLocale: MutableState<ResourceLocale> = mutableStateOf(defaultLocale)
}

/** The saved form of [StringResourceHolder]: plain lists and the default locale's code. */
@Serializable
private class StringResourceHolderSurrogate(
    val stringResources: List<StringResource> = emptyList(),
    val supportedLocales: List<ResourceLocale> = listOf(ResourceLocale.EN),
    val defaultLocale: ResourceLocale = ResourceLocale.EN,
)

object StringResourceHolderSerializer : KSerializer<StringResourceHolder> {
    private val surrogate = StringResourceHolderSurrogate.serializer()

    @OptIn(ExperimentalSerializationApi::class)
    override val descriptor: SerialDescriptor = SerialDescriptor("StringResourceHolder", surrogate.descriptor)

    override fun serialize(encoder: Encoder, value: StringResourceHolder) =
        encoder.encodeSerializableValue(
            surrogate,
            StringResourceHolderSurrogate(value.stringResources.toList(), value.supportedLocales.toList(), value.defaultLocale.value),
        )

    override fun deserialize(decoder: Decoder): StringResourceHolder =
        decoder.decodeSerializableValue(surrogate).let {
            StringResourceHolder(it.stringResources, it.supportedLocales, it.defaultLocale)
        }
}
