/*
 * Models a node's Compose modifiers as serializable values that can either build a live Modifier
 * for the canvas or write the same call as Kotlin source. Each subclass pairs toModifier with
 * toCode, and both get the same ParentScope. So weight and align are applied and emitted only
 * under a parent Row or Column; anywhere else they give the unchanged modifier and an empty
 * string. The list extensions at the end drop entries whose visible state is off and fold the rest
 * in list order. For example, Padding(8.dp) then Weight() inside a Row gives
 * "Modifier.padding(8.0.dp).weight(1.0f)".
 */
@file:UseSerializers(DpSerializer::class)

package io.zaltabex.domain.model.modifier

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.layout.layout
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import io.zaltabex.domain.model.parameter.wrapper.AlignmentHorizontalWrapper
import io.zaltabex.domain.model.parameter.wrapper.AlignmentVerticalWrapper
import io.zaltabex.domain.model.parameter.wrapper.AlignmentWrapper
import io.zaltabex.domain.model.parameter.wrapper.ShapeWrapper
import io.zaltabex.json.DpSerializer
import io.zaltabex.json.MutableStateSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.UseSerializers

/** Scope a parent gives its children's modifiers: `weight` and `align` exist only in a Row or Column. */
sealed interface ParentScope {
    /**
     * Carries the ColumnScope so that Weight and AlignHorizontal can call the scope's extension
     * functions through with(scope).
     */
    data class InColumn(val scope: ColumnScope) : ParentScope
    data class InRow(val scope: RowScope) : ParentScope
    /**
     * Stands for any parent that is neither a Row nor a Column; under it Weight, AlignHorizontal
     * and AlignVertical change nothing and emit no code.
     */
    data object Other : ParentScope
}

/**
 * One modifier of a node, in the order the user put them. [visible] off keeps it in the list but
 * leaves it out of the canvas and the code.
 */
@Serializable
sealed class ModifierWrapper {
    /**
     * Declared in the base class body rather than a constructor, so every new wrapper starts
     * visible. Data class equals, hashCode and copy of the subclasses ignore it, and a copy gets a
     * fresh state that is true again.
     */
    @Serializable(with = MutableStateSerializer::class)
    val visible: MutableState<Boolean> = mutableStateOf(true)

    /** The name shown in the inspector. */
    abstract fun displayName(): String

    /** Applies this modifier after [modifier] when drawn inside [parent]. */
    @Composable
    abstract fun toModifier(modifier: Modifier, parent: ParentScope): Modifier

    /** The Kotlin call appended to a `Modifier` chain, e.g. `.padding(8.dp)`; empty when it has none here. */
    abstract fun toCode(parent: ParentScope): String

    @Serializable
    data class Padding(val start: Dp = 0.dp, val top: Dp = 0.dp, val end: Dp = 0.dp, val bottom: Dp = 0.dp) : ModifierWrapper() {
        /**
         * Uses the same inset on all four sides; values() uses it for the 8 dp default, which
         * spec() then reports as All.
         */
        constructor(all: Dp) : this(all, all, all, all)

        enum class PaddingSpec { All, HorizontalVertical, Individual }

        /**
         * Picks the shortest code form. For example, 8,8,8,8 gives All; start=end=16 with
         * top=bottom=4 gives HorizontalVertical; anything else gives Individual. The All test must
         * run first, because four equal sides also pass the second test.
         */
        fun spec(): PaddingSpec = when {
            start == top && top == end && end == bottom -> PaddingSpec.All
            start == end && top == bottom -> PaddingSpec.HorizontalVertical
            else -> PaddingSpec.Individual
        }

        override fun displayName() = "Padding"

        @Composable
        override fun toModifier(modifier: Modifier, parent: ParentScope) = modifier.padding(start, top, end, bottom)

        /**
         * Writes Dp.value, a Float, so 8.dp comes out as ".padding(8.0.dp)". HorizontalVertical
         * writes start and top only, which spec() has already found equal to end and bottom.
         */
        override fun toCode(parent: ParentScope) = when (spec()) {
            PaddingSpec.All -> ".padding(${start.value}.dp)"
            PaddingSpec.HorizontalVertical -> ".padding(horizontal = ${start.value}.dp, vertical = ${top.value}.dp)"
            PaddingSpec.Individual -> ".padding(start = ${start.value}.dp, top = ${top.value}.dp, end = ${end.value}.dp, bottom = ${bottom.value}.dp)"
        }
    }

    @Serializable
    data class FillMaxWidth(val fraction: Float = 1f) : ModifierWrapper() {
        override fun displayName() = "Fill max width"

        @Composable
        override fun toModifier(modifier: Modifier, parent: ParentScope) = modifier.fillMaxWidth(fraction)
        /**
         * Leaves out the argument at the default of 1f to keep the code short; a fraction of 0.5
         * gives ".fillMaxWidth(0.5f)".
         */
        override fun toCode(parent: ParentScope) = if (fraction == 1f) ".fillMaxWidth()" else ".fillMaxWidth(${fraction}f)"
    }

    @Serializable
    data class FillMaxHeight(val fraction: Float = 1f) : ModifierWrapper() {
        override fun displayName() = "Fill max height"

        @Composable
        override fun toModifier(modifier: Modifier, parent: ParentScope) = modifier.fillMaxHeight(fraction)
        /**
         * Follows the same rule as FillMaxWidth: no argument at 1f, otherwise the fraction with an
         * f suffix.
         */
        override fun toCode(parent: ParentScope) = if (fraction == 1f) ".fillMaxHeight()" else ".fillMaxHeight(${fraction}f)"
    }

    @Serializable
    data class FillMaxSize(val fraction: Float = 1f) : ModifierWrapper() {
        override fun displayName() = "Fill max size"

        @Composable
        override fun toModifier(modifier: Modifier, parent: ParentScope) = modifier.fillMaxSize(fraction)
        /**
         * Follows the same default-omitting rule as FillMaxWidth and FillMaxHeight.
         */
        override fun toCode(parent: ParentScope) = if (fraction == 1f) ".fillMaxSize()" else ".fillMaxSize(${fraction}f)"
    }

    @Serializable
    data class Width(val width: Dp) : ModifierWrapper() {
        override fun displayName() = "Width"

        @Composable
        override fun toModifier(modifier: Modifier, parent: ParentScope) = modifier.width(width)
        /**
         * Unlike the fill modifiers, Width, Height and Size have no default values, so values()
         * passes 100 dp explicitly.
         */
        override fun toCode(parent: ParentScope) = ".width(${width.value}.dp)"
    }

    @Serializable
    data class Height(val height: Dp) : ModifierWrapper() {
        override fun displayName() = "Height"

        @Composable
        override fun toModifier(modifier: Modifier, parent: ParentScope) = modifier.height(height)
        override fun toCode(parent: ParentScope) = ".height(${height.value}.dp)"
    }

    @Serializable
    data class Size(val width: Dp, val height: Dp) : ModifierWrapper() {
        override fun displayName() = "Size"

        @Composable
        override fun toModifier(modifier: Modifier, parent: ParentScope) = modifier.size(width, height)
        override fun toCode(parent: ParentScope) = ".size(width = ${width.value}.dp, height = ${height.value}.dp)"
    }

    /**
     * Both parameters are nullable; toModifier and toCode fill in Center and false, so an unset
     * wrapper still emits both arguments explicitly in code.
     */
    @Serializable
    data class WrapContentSize(val align: AlignmentWrapper? = null, val unbounded: Boolean? = null) : ModifierWrapper() {
        override fun displayName() = "Wrap content size"

        @Composable
        override fun toModifier(modifier: Modifier, parent: ParentScope) =
            modifier.wrapContentSize(align?.alignment ?: Alignment.Center, unbounded ?: false)

        override fun toCode(parent: ParentScope) =
            ".wrapContentSize(align = Alignment.${(align ?: AlignmentWrapper.Center).codeName}, unbounded = ${unbounded ?: false})"
    }

    @Serializable
    data class Weight(val weight: Float = 1f) : ModifierWrapper() {
        override fun displayName() = "Weight"

        /**
         * weight exists only as an extension inside ColumnScope or RowScope, hence the separate
         * with(parent.scope) in each branch.
         */
        @Composable
        override fun toModifier(modifier: Modifier, parent: ParentScope) = when (parent) {
            is ParentScope.InColumn -> with(parent.scope) { modifier.weight(weight) }
            is ParentScope.InRow -> with(parent.scope) { modifier.weight(weight) }
            ParentScope.Other -> modifier
        }

        /**
         * Emits nothing under Other, matching toModifier, so the generated chain has no weight
         * call outside a Row or Column scope, where it would not resolve.
         */
        override fun toCode(parent: ParentScope) = if (parent == ParentScope.Other) "" else ".weight(${weight}f)"
    }

    @Serializable
    data class AlignHorizontal(val align: AlignmentHorizontalWrapper) : ModifierWrapper() {
        override fun displayName() = "Align horizontal"

        /**
         * Only a Column's scope takes a horizontal align; inside a Row or any other parent, this
         * modifier passes through unchanged.
         */
        @Composable
        override fun toModifier(modifier: Modifier, parent: ParentScope) =
            if (parent is ParentScope.InColumn) with(parent.scope) { modifier.align(align.alignment) } else modifier

        override fun toCode(parent: ParentScope) =
            if (parent is ParentScope.InColumn) ".align(Alignment.${align.codeName})" else ""
    }

    @Serializable
    data class AlignVertical(val align: AlignmentVerticalWrapper) : ModifierWrapper() {
        override fun displayName() = "Align vertical"

        /**
         * The mirror of AlignHorizontal: only a Row's scope takes a vertical align, and in any
         * other parent this changes nothing and emits nothing.
         */
        @Composable
        override fun toModifier(modifier: Modifier, parent: ParentScope) =
            if (parent is ParentScope.InRow) with(parent.scope) { modifier.align(align.alignment) } else modifier

        override fun toCode(parent: ParentScope) =
            if (parent is ParentScope.InRow) ".align(Alignment.${align.codeName})" else ""
    }

    @Serializable
    data class Clip(val shapeWrapper: ShapeWrapper = ShapeWrapper.Rectangle) : ModifierWrapper() {
        override fun displayName() = "Clip"

        @Composable
        override fun toModifier(modifier: Modifier, parent: ParentScope) = modifier.clip(shapeWrapper.toShape())
        /**
         * The code side goes through shapeCode, so the canvas and the generated code are built
         * from the same ShapeWrapper.
         */
        override fun toCode(parent: ParentScope) = ".clip(${shapeCode(shapeWrapper)})"
    }

    @Serializable
    data class Shadow(val elevation: Dp = 4.dp, val shapeWrapper: ShapeWrapper = ShapeWrapper.Rectangle) : ModifierWrapper() {
        override fun displayName() = "Shadow"

        @Composable
        override fun toModifier(modifier: Modifier, parent: ParentScope) = modifier.shadow(elevation, shapeWrapper.toShape())
        /**
         * The elevation defaults to 4 dp; with the default shape, this emits ".shadow(elevation =
         * 4.0.dp, shape = RectangleShape)".
         */
        override fun toCode(parent: ParentScope) = ".shadow(elevation = ${elevation.value}.dp, shape = ${shapeCode(shapeWrapper)})"
    }

    @Serializable
    class HorizontalScroll : ModifierWrapper() {
        override fun displayName() = "Horizontal scroll"

        /**
         * rememberScrollState keeps the scroll position tied to this composition slot across
         * recompositions, and toCode emits the same call. Being a plain class with no properties,
         * two instances are equal only when they are the same object.
         */
        @Composable
        override fun toModifier(modifier: Modifier, parent: ParentScope) = modifier.horizontalScroll(rememberScrollState())
        override fun toCode(parent: ParentScope) = ".horizontalScroll(rememberScrollState())"
    }

    @Serializable
    class VerticalScroll : ModifierWrapper() {
        override fun displayName() = "Vertical scroll"

        /**
         * Like HorizontalScroll, this is a plain class compared by identity, with a scroll state
         * remembered per composition slot.
         */
        @Composable
        override fun toModifier(modifier: Modifier, parent: ParentScope) = modifier.verticalScroll(rememberScrollState())
        override fun toCode(parent: ParentScope) = ".verticalScroll(rememberScrollState())"
    }

    /**
     * Builds new instances on every call, so each added modifier gets its own visible state.
     */
    companion object {
        /** The modifiers the add-modifier dialog offers, with their defaults. */
        fun values(): List<ModifierWrapper> = listOf(
            Padding(8.dp), FillMaxWidth(), FillMaxHeight(), FillMaxSize(), Width(100.dp), Height(100.dp),
            Size(100.dp, 100.dp), WrapContentSize(), Weight(), AlignHorizontal(AlignmentHorizontalWrapper.Start),
            AlignVertical(AlignmentVerticalWrapper.Top), Clip(), Shadow(), HorizontalScroll(), VerticalScroll(),
        )
    }
}

/** The Kotlin expression of a shape. */
fun shapeCode(shape: ShapeWrapper): String = when (shape) {
    // Rectangle and Circle are matched as objects. The corner shapes write their corners in
    // topStart, topEnd, bottomEnd, bottomStart order, the positional order of RoundedCornerShape
    // and CutCornerShape.
    ShapeWrapper.Rectangle -> "RectangleShape"
    ShapeWrapper.Circle -> "CircleShape"
    is ShapeWrapper.RoundedCorner -> "RoundedCornerShape(${shape.topStart.value}.dp, ${shape.topEnd.value}.dp, ${shape.bottomEnd.value}.dp, ${shape.bottomStart.value}.dp)"
    is ShapeWrapper.CutCorner -> "CutCornerShape(${shape.topStart.value}.dp, ${shape.topEnd.value}.dp, ${shape.bottomEnd.value}.dp, ${shape.bottomStart.value}.dp)"
}

/** The modifier chain of [modifiers] that are visible, drawn inside [parent]. */
@Composable
fun List<ModifierWrapper>.toModifierChain(parent: ParentScope): Modifier =
    filter { it.visible.value }.fold(Modifier as Modifier) { acc, wrapper -> wrapper.toModifier(acc, parent) }

/** The Kotlin code of the visible [modifiers], as `Modifier.a().b()`, or `Modifier` with none. */
fun List<ModifierWrapper>.toCodeChain(parent: ParentScope): String =
    "Modifier" + filter { it.visible.value }.joinToString("") { it.toCode(parent) }
