@file:UseSerializers(DpSerializer::class)

package io.zaltabex.domain.model.parameter.wrapper

import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.CutCornerShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import io.zaltabex.json.DpSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.UseSerializers

/** Whether a shape's four corners share one size or each has its own. */
enum class ShapeCornerSpec { All, Individual }

/** The four corner sizes of a rounded or cut shape. */
interface CornerValueHolder {
    val topStart: Dp
    val topEnd: Dp
    val bottomEnd: Dp
    val bottomStart: Dp

    /** [ShapeCornerSpec.All] when the four corners are equal. */
    fun spec(): ShapeCornerSpec =
        if (topStart == topEnd && topEnd == bottomEnd && bottomEnd == bottomStart) ShapeCornerSpec.All
        else ShapeCornerSpec.Individual
}

/** A shape the user picks for a clip, shadow or component. */
@Serializable
sealed interface ShapeWrapper {
    fun toShape(): Shape

    @Serializable
    data object Rectangle : ShapeWrapper {
        override fun toShape(): Shape = RectangleShape
    }

    @Serializable
    data object Circle : ShapeWrapper {
        override fun toShape(): Shape = CircleShape
    }

    @Serializable
    data class RoundedCorner(
        override val topStart: Dp,
        override val topEnd: Dp,
        override val bottomEnd: Dp,
        override val bottomStart: Dp,
    ) : ShapeWrapper, CornerValueHolder {
        override fun toShape(): Shape = RoundedCornerShape(topStart, topEnd, bottomEnd, bottomStart)
    }

    @Serializable
    data class CutCorner(
        override val topStart: Dp,
        override val topEnd: Dp,
        override val bottomEnd: Dp,
        override val bottomStart: Dp,
    ) : ShapeWrapper, CornerValueHolder {
        override fun toShape(): Shape = CutCornerShape(topStart, topEnd, bottomEnd, bottomStart)
    }
}
