@file:UseSerializers(ColorSerializer::class)

package io.zaltabex.domain.model.parameter.wrapper

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import io.zaltabex.json.ColorSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.UseSerializers

/** A colour role of the designed app's Material 3 theme; [codeName] is its name on `MaterialTheme.colorScheme`. */
@Serializable
enum class Material3ColorWrapper(val codeName: String, val fromScheme: (ColorScheme) -> Color) {
    Primary("primary", { it.primary }),
    OnPrimary("onPrimary", { it.onPrimary }),
    PrimaryContainer("primaryContainer", { it.primaryContainer }),
    OnPrimaryContainer("onPrimaryContainer", { it.onPrimaryContainer }),
    Secondary("secondary", { it.secondary }),
    OnSecondary("onSecondary", { it.onSecondary }),
    Tertiary("tertiary", { it.tertiary }),
    OnTertiary("onTertiary", { it.onTertiary }),
    Background("background", { it.background }),
    OnBackground("onBackground", { it.onBackground }),
    Surface("surface", { it.surface }),
    OnSurface("onSurface", { it.onSurface }),
    SurfaceVariant("surfaceVariant", { it.surfaceVariant }),
    OnSurfaceVariant("onSurfaceVariant", { it.onSurfaceVariant }),
    Error("error", { it.error }),
    OnError("onError", { it.onError }),
    Outline("outline", { it.outline }),
}

/**
 * A colour of the designed app: a fixed [color], or the theme role [colorProvider] (which follows the
 * theme editor). [customColorId] names a colour the user saved under an id.
 */
@Serializable
data class ColorWrapper(
    val customColorId: String? = null,
    val color: Color? = null,
    val colorProvider: Material3ColorWrapper? = null,
) {
    /** The colour to draw with, read from the theme in effect for a role. */
    @Composable
    fun getColor(): Color = colorProvider?.fromScheme?.invoke(MaterialTheme.colorScheme) ?: color ?: Color.Unspecified
}
