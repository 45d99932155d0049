package io.zaltabex.presentation.uibuilder.view

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import io.zaltabex.domain.presence.model.RemoteCursor
import kotlin.math.roundToInt

/**
 * Capa de overlay que dibuja los cursores de los colaboradores remotos.
 *
 * [RemoteCursor.x] y [RemoteCursor.y] son coordenadas de contenido del documento; se
 * convierten a píxeles de pantalla con [contentToScreen]. Cada cursor se dibuja como una
 * flecha del color del usuario seguida de una etiqueta con su nombre.
 */
@Composable
fun RemoteCursorsOverlay(
    remoteCursors: List<RemoteCursor>,
    contentToScreen: (Offset) -> Offset,
    modifier: Modifier = Modifier,
) {
    Box(modifier = modifier) {
        remoteCursors.forEach { remote ->
            key(remote.userId) {
                val screenPosition = contentToScreen(Offset(remote.x, remote.y))
                val color = remote.colorHex.toColorOrDefault()
                // El origen del Box (esquina superior-izquierda) se coloca en la posición de pantalla.
                Box(
                    modifier =
                        Modifier.offset {
                            // Rounded to whole pixels because offset takes integers.
                            IntOffset(screenPosition.x.roundToInt(), screenPosition.y.roundToInt())
                        },
                ) {
                    // Flecha del cursor (triángulo apuntando arriba-izquierda).
                    Canvas(modifier = Modifier.size(18.dp)) {
                        // The path is drawn in 18x18 units and scaled to the canvas pixel size,
                        // e.g. 36 px on a 2x screen gives a factor of 2.
                        scale(size.width / 18f, size.height / 18f, pivot = Offset.Zero) {
                            drawPath(cursorArrowPath(), color)
                        }
                    }

                    // Etiqueta con el nombre del usuario remoto.
                    Box(
                        modifier =
                            Modifier
                                .padding(start = 14.dp, top = 14.dp)
                                .clip(RoundedCornerShape(4.dp))
                                .background(color)
                                .padding(horizontal = 6.dp, vertical = 2.dp),
                    ) {
                        // A blank name shows "Alguien" instead of an empty label.
                        Text(
                            text = remote.displayName.ifBlank { "Alguien" },
                            style = MaterialTheme.typography.labelSmall,
                            color = Color.White,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Construye la silueta de una flecha de cursor apuntando hacia la esquina superior-izquierda,
 * en un espacio de 18x18 unidades.
 */
private fun cursorArrowPath(): Path =
    Path().apply {
        // The tip sits at (0,0), the Box origin, so it marks the exact remote position.
        moveTo(0f, 0f)
        lineTo(0f, 16f)
        lineTo(4f, 12.5f)
        lineTo(7f, 18f)
        lineTo(9f, 17f)
        lineTo(6f, 11.5f)
        lineTo(11f, 11.5f)
        close()
    }

private fun String.toColorOrDefault(default: Color = Color(0xFF9E9E9E)): Color =
    try {
        // Prepending "FF" gives a six-digit color full alpha, e.g. "#4CAF50" becomes 0xFF4CAF50.
        // That exceeds Int range, so it is parsed as Long and toInt keeps the low 32 bits as ARGB.
        // An eight-digit value therefore keeps its own alpha.
        val argb = ("FF" + removePrefix("#")).toLong(16)
        Color(argb.toInt())
    } catch (_: Exception) {
        // Non-hex text or more than 16 digits makes toLong throw, so the cursor falls back to
        // grey.
        default
    }
