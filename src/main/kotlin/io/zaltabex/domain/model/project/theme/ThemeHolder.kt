/*
 * Keeps only the colour roles the user overrode, as ARGB ints keyed by role, and answers every
 * other role from the Material 3 light scheme. setColor writes into the map, colorOf reads it with
 * that fallback, and colorScheme builds a whole light scheme by calling colorOf for each role it
 * passes. ColorMapSerializer saves the map as a plain map and loads it back into a snapshot map,
 * so edits made after loading still redraw what reads it.
 */
package io.zaltabex.domain.model.project.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import io.zaltabex.domain.model.parameter.wrapper.Material3ColorWrapper
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * The designed app's theme: the ARGB colour of each colour role the user changed. Roles not in
 * [colors] keep the Material 3 light default. The canvas and the generated theme read [colorScheme].
 */
@Serializable
class ThemeHolder(
    @Serializable(with = ColorMapSerializer::class)
    val colors: MutableMap<Material3ColorWrapper, Int> = mutableStateMapOf(),
) {
    /**
     * A role with no stored ARGB value asks the role for its value in a fresh light scheme, so
     * with an empty map every role shows the Material 3 light default.
     */
    fun colorOf(role: Material3ColorWrapper): Color = colors[role]?.let { Color(it) } ?: role.fromScheme(lightColorScheme())

    fun setColor(role: Material3ColorWrapper, color: Color) {
        // The colour is stored packed as an ARGB Int, so for example opaque red becomes
        // 0xFFFF0000, which is -65536.
        colors[role] = color.toArgb()
    }

    fun colorScheme(): ColorScheme {
        val c = { role: Material3ColorWrapper -> colorOf(role) }
        // Roles not passed here, such as secondaryContainer, keep lightColorScheme's defaults even
        // when the map holds a value for them.
        return lightColorScheme(
            primary = c(Material3ColorWrapper.Primary), onPrimary = c(Material3ColorWrapper.OnPrimary),
            primaryContainer = c(Material3ColorWrapper.PrimaryContainer), onPrimaryContainer = c(Material3ColorWrapper.OnPrimaryContainer),
            secondary = c(Material3ColorWrapper.Secondary), onSecondary = c(Material3ColorWrapper.OnSecondary),
            tertiary = c(Material3ColorWrapper.Tertiary), onTertiary = c(Material3ColorWrapper.OnTertiary),
            background = c(Material3ColorWrapper.Background), onBackground = c(Material3ColorWrapper.OnBackground),
            surface = c(Material3ColorWrapper.Surface), onSurface = c(Material3ColorWrapper.OnSurface),
            surfaceVariant = c(Material3ColorWrapper.SurfaceVariant), onSurfaceVariant = c(Material3ColorWrapper.OnSurfaceVariant),
            error = c(Material3ColorWrapper.Error), onError = c(Material3ColorWrapper.OnError),
            outline = c(Material3ColorWrapper.Outline),
        )
    }
}

/** Saves the role colours as a plain map, and loads them into a snapshot map so the canvas redraws. */
object ColorMapSerializer : KSerializer<MutableMap<Material3ColorWrapper, Int>> {
    private val mapSerializer = MapSerializer(Material3ColorWrapper.serializer(), Int.serializer())
    override val descriptor = mapSerializer.descriptor
    override fun serialize(encoder: Encoder, value: MutableMap<Material3ColorWrapper, Int>) = mapSerializer.serialize(encoder, value.toMap())
    /**
     * Loaded entries go into a new snapshot map, matching the default constructor value, so later
     * setColor calls are observed.
     */
    override fun deserialize(decoder: Decoder): MutableMap<Material3ColorWrapper, Int> =
        mutableStateMapOf<Material3ColorWrapper, Int>().apply { putAll(mapSerializer.deserialize(decoder)) }
}
