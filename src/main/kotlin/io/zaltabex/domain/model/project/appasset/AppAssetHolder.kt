/*
 * Holds the launcher icon and each platform's splash screen image and background colour as Compose
 * MutableState values. Image states are saved through MutableStateSerializer, and colour states
 * are saved through ColorStateSerializer as a nullable ARGB Int. copyProjectContents writes into
 * these states' values and keeps the holder objects.
 */
package io.zaltabex.domain.model.project.appasset

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import io.zaltabex.json.MutableStateSerializer
import io.zaltabex.platform.cloud.storage.BlobInfoWrapper
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/** The app's launcher icon and splash screens. */
@Serializable
class AppAssetHolder(
    val splashScreenInfoHolder: SplashScreenInfoHolder = SplashScreenInfoHolder(),
    @Serializable(with = MutableStateSerializer::class)
    val launcherIconBlobInfo: MutableState<BlobInfoWrapper?> = mutableStateOf(null),
)

/** Splash screen image and background colour of each platform; null means none chosen. */
@Serializable
class SplashScreenInfoHolder(
    @Serializable(with = MutableStateSerializer::class)
    val androidSplashScreenImageBlobInfo: MutableState<BlobInfoWrapper?> = mutableStateOf(null),
    @Serializable(with = ColorStateSerializer::class)
    val androidSplashScreenBackgroundColor: MutableState<Color?> = mutableStateOf(null),
    @Serializable(with = MutableStateSerializer::class)
    val iOSSplashScreenImageBlobInfo: MutableState<BlobInfoWrapper?> = mutableStateOf(null),
    @Serializable(with = ColorStateSerializer::class)
    val iOSSplashScreenBackgroundColor: MutableState<Color?> = mutableStateOf(null),
)

/** Saves a colour state as its ARGB number, or null. */
internal object ColorStateSerializer : KSerializer<MutableState<Color?>> {
    /**
     * The saved form is a nullable Int, and the descriptor is reused so the field's schema matches
     * that form.
     */
    private val argb = Int.serializer().nullable
    override val descriptor: SerialDescriptor = argb.descriptor

    /**
     * toArgb packs the colour into a 32-bit sRGB Int, so Color.Red is saved as 0xFFFF0000, which
     * is -65536. A null colour is saved as null.
     */
    override fun serialize(encoder: Encoder, value: MutableState<Color?>) = argb.serialize(encoder, value.value?.toArgb())

    /**
     * Each read creates a new state holding Color(argb), so -65536 comes back as Color.Red. A
     * colour from another colour space comes back as its sRGB conversion.
     */
    override fun deserialize(decoder: Decoder): MutableState<Color?> = mutableStateOf(argb.deserialize(decoder)?.let { Color(it) })
}
