/*
 * Two kotlinx.serialization serializers that write a Compose value as one JSON number. A Dp is
 * stored as its float count of dp and a Color as its packed ARGB int, and decoding rebuilds the
 * value from that number.
 */
package io.zaltabex.json

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/** Saves a [Dp] as its number of dp. */
object DpSerializer : KSerializer<Dp> {
    override val descriptor = PrimitiveSerialDescriptor("Dp", PrimitiveKind.FLOAT)
    override fun serialize(encoder: Encoder, value: Dp) = encoder.encodeFloat(value.value)
    override fun deserialize(decoder: Decoder): Dp = decoder.decodeFloat().dp
}

/** Saves a [Color] as its ARGB integer. */
object ColorSerializer : KSerializer<Color> {
    override val descriptor = PrimitiveSerialDescriptor("Color", PrimitiveKind.INT)
    /**
     * toArgb packs the color as a 32-bit sRGB int, so a color in another color space is read back
     * as its sRGB equivalent.
     */
    override fun serialize(encoder: Encoder, value: Color) = encoder.encodeInt(value.toArgb())
    override fun deserialize(decoder: Decoder): Color = Color(decoder.decodeInt())
}
