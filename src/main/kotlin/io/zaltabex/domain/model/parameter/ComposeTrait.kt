/*
 * Defines the serializable component types a node can have, with one trait class per kind of node
 * holding that component's parameters. The interface's default methods give each trait a generic
 * icon, a name taken from its class name without "Trait", and no child or action support. Each
 * class overrides only what differs. Bindable values such as text use AssignableProperty, while
 * layout choices use wrapper types, enums and plain numbers. paletteTraits offers 18 traits built
 * with their defaults; EmptyTrait and TabTrait are not among them.
 */
@file:UseSerializers(DpSerializer::class)

package io.zaltabex.domain.model.parameter

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Animation
import androidx.compose.material.icons.outlined.CheckBoxOutlineBlank
import androidx.compose.material.icons.outlined.Image
import androidx.compose.material.icons.outlined.Map
import androidx.compose.material.icons.outlined.SmartButton
import androidx.compose.material.icons.outlined.Star
import androidx.compose.material.icons.outlined.TextFields
import androidx.compose.material.icons.outlined.Title
import androidx.compose.material.icons.outlined.Tab
import androidx.compose.material.icons.outlined.Tune
import androidx.compose.material.icons.outlined.ViewColumn
import androidx.compose.material.icons.outlined.ViewStream
import androidx.compose.material.icons.outlined.ViewAgenda
import androidx.compose.material.icons.outlined.ViewWeek
import androidx.compose.material.icons.outlined.GridView
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material.icons.outlined.CallToAction
import androidx.compose.material.icons.outlined.TouchApp
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import io.zaltabex.domain.model.parameter.lazylist.LazyGridCells
import io.zaltabex.domain.model.parameter.wrapper.AlignmentHorizontalWrapper
import io.zaltabex.domain.model.parameter.wrapper.AlignmentVerticalWrapper
import io.zaltabex.domain.model.parameter.wrapper.AlignmentWrapper
import io.zaltabex.domain.model.parameter.wrapper.ArrangementHorizontalWrapper
import io.zaltabex.domain.model.parameter.wrapper.ArrangementVerticalWrapper
import io.zaltabex.domain.model.property.AssignableProperty
import io.zaltabex.domain.model.property.BooleanProperty
import io.zaltabex.domain.model.property.FloatProperty
import io.zaltabex.domain.model.property.IntProperty
import io.zaltabex.domain.model.property.StringProperty
import io.zaltabex.json.DpSerializer
import io.zaltabex.platform.cloud.storage.BlobInfoWrapper
import io.zaltabex.presentation.view.icons.materialicons.ImageVectorHolder
import io.zaltabex.presentation.view.icons.materialicons.Outlined
import kotlinx.serialization.Serializable
import kotlinx.serialization.UseSerializers

/** The component type of a node and its parameters; each kind of node has its own trait class. */
@Serializable
sealed interface ComposeTrait {
    /** The palette's and node tree's icon. */
    fun icon(): ImageVector = Icons.Outlined.CheckBoxOutlineBlank

    /** The palette's and node tree's name. */
    fun iconText(): String = this::class.simpleName.orEmpty().removeSuffix("Trait")

    /** True when nodes can be dropped inside it. */
    fun isContainer(): Boolean = false

    /** True when the user can attach click actions to it. */
    fun actionsAllowed(): Boolean = false
}

/** The trait of a node that has no component type yet (a screen's root holds one). */
@Serializable
data object EmptyTrait : ComposeTrait

/**
 * This is one of the six container traits, along with Column, Row and the three lazy layouts, that
 * override isContainer to true; every other trait keeps the default of false.
 */
@Serializable
data class BoxTrait(
    val contentAlignment: AlignmentWrapper? = null,
    val propagateMinConstraints: Boolean? = null,
) : ComposeTrait {
    override fun icon() = Icons.Outlined.CheckBoxOutlineBlank
    override fun isContainer() = true
}

/**
 * Every parameter is nullable and defaults to null, so ColumnTrait() carries no arrangement,
 * spacing or alignment value.
 */
@Serializable
data class ColumnTrait(
    val verticalArrangementWrapper: ArrangementVerticalWrapper? = null,
    val verticalSpacedByDp: Float? = null,
    val horizontalAlignmentWrapper: AlignmentHorizontalWrapper? = null,
) : ComposeTrait {
    override fun icon() = Icons.Outlined.ViewAgenda
    override fun isContainer() = true
}

/**
 * Mirrors ColumnTrait along the other axis: a horizontal arrangement and spacing with a vertical
 * alignment, all null by default.
 */
@Serializable
data class RowTrait(
    val horizontalArrangementWrapper: ArrangementHorizontalWrapper? = null,
    val horizontalSpacedByDp: Float? = null,
    val verticalAlignmentWrapper: AlignmentVerticalWrapper? = null,
) : ComposeTrait {
    override fun icon() = Icons.Outlined.ViewColumn
    override fun isContainer() = true
}

/**
 * defaultChildNumOfItems is a var, unlike every other parameter, so it can change on the instance
 * itself instead of through copy. It defaults to 5 here and in LazyRowTrait, and to 6 in the grid.
 */
@Serializable
data class LazyColumnTrait(
    var defaultChildNumOfItems: Int = 5,
    val contentPadding: Dp? = null,
    val verticalArrangement: ArrangementVerticalWrapper? = null,
    val verticalSpacedByDp: Float? = null,
    val horizontalAlignment: AlignmentHorizontalWrapper? = null,
    val reverseLayout: Boolean? = null,
    val userScrollEnabled: Boolean? = null,
) : ComposeTrait {
    override fun icon() = Icons.Outlined.ViewStream
    override fun isContainer() = true
}

@Serializable
data class LazyRowTrait(
    var defaultChildNumOfItems: Int = 5,
    val contentPadding: Dp? = null,
    val horizontalArrangement: ArrangementHorizontalWrapper? = null,
    val horizontalSpacedByDp: Float? = null,
    val verticalAlignment: AlignmentVerticalWrapper? = null,
    val reverseLayout: Boolean? = null,
    val userScrollEnabled: Boolean? = null,
) : ComposeTrait {
    override fun icon() = Icons.Outlined.ViewWeek
    override fun isContainer() = true
}

/**
 * Unlike the other parameters, cells is non-null, with Fixed(2) as its default.
 */
@Serializable
data class LazyHorizontalGridTrait(
    var defaultChildNumOfItems: Int = 6,
    val cells: LazyGridCells = LazyGridCells.Fixed(2),
    val contentPadding: Dp? = null,
    val horizontalArrangement: ArrangementHorizontalWrapper? = null,
    val verticalArrangement: ArrangementVerticalWrapper? = null,
    val reverseLayout: Boolean? = null,
    val userScrollEnabled: Boolean? = null,
) : ComposeTrait {
    override fun icon() = Icons.Outlined.GridView
    override fun isContainer() = true
}

/**
 * fontSize is a plain Float rather than an AssignableProperty, so it holds only a fixed value,
 * while text and colorWrapper can be bound.
 */
@Serializable
data class TextTrait(
    val text: AssignableProperty = StringProperty.StringIntrinsicValue("Text"),
    val colorWrapper: AssignableProperty? = null,
    val fontSize: Float? = null,
) : ComposeTrait {
    override fun icon() = Icons.Outlined.Title
}

/**
 * This is one of only two traits, with IconButtonTrait, that allow click actions; all others keep
 * the default of false.
 */
@Serializable
data class ButtonTrait(
    val text: AssignableProperty = StringProperty.StringIntrinsicValue("Button"),
) : ComposeTrait {
    override fun icon() = Icons.Outlined.SmartButton
    override fun actionsAllowed() = true
}

/**
 * label has a literal default, while placeholder starts as null.
 */
@Serializable
data class TextFieldTrait(
    val label: AssignableProperty = StringProperty.StringIntrinsicValue("Label"),
    val placeholder: AssignableProperty? = null,
) : ComposeTrait {
    override fun icon() = Icons.Outlined.TextFields
}

/**
 * A new image has an empty literal url and no blobInfoWrapper.
 */
@Serializable
data class ImageTrait(
    val url: AssignableProperty = StringProperty.StringIntrinsicValue(""),
    val blobInfoWrapper: BlobInfoWrapper? = null,
) : ComposeTrait {
    override fun icon() = Icons.Outlined.Image
}

/**
 * imageVectorHolder is nullable even though it defaults to Outlined.Star; the palette icon stays
 * Star whatever the holder is set to.
 */
@Serializable
data class IconTrait(
    val imageVectorHolder: ImageVectorHolder? = Outlined.Star,
    val tint: AssignableProperty? = null,
) : ComposeTrait {
    override fun icon() = Icons.Outlined.Star
}

/**
 * Chooses between IconButtonTrait's two icon fields: imageVectorHolder for Material and
 * blobInfoWrapper for CustomAsset.
 */
enum class IconAssetType { Material, CustomAsset }

@Serializable
data class IconButtonTrait(
    val assetType: IconAssetType = IconAssetType.Material,
    val imageVectorHolder: ImageVectorHolder? = Outlined.Favorite,
    val blobInfoWrapper: BlobInfoWrapper? = null,
    val tint: AssignableProperty? = null,
) : ComposeTrait {
    /**
     * The palette icon is fixed at TouchApp, whichever icon the trait holds.
     */
    override fun icon() = Icons.Outlined.TouchApp
    override fun actionsAllowed() = true
}

/**
 * All three parameters are AssignableProperty values with intrinsic defaults of the matching type:
 * value 0.5, steps 0 and enabled true.
 */
@Serializable
data class SliderTrait(
    val value: AssignableProperty = FloatProperty.FloatIntrinsicValue(0.5f),
    val steps: AssignableProperty = IntProperty.IntIntrinsicValue(0),
    val enabled: AssignableProperty = BooleanProperty.BooleanIntrinsicValue(true),
) : ComposeTrait {
    override fun icon() = Icons.Outlined.Tune
}

enum class CircularProgressType { Infinite, Determinate }

@Serializable
data class CircularProgressTrait(
    val circularProgressType: CircularProgressType = CircularProgressType.Infinite,
    val progress: Float? = null,
) : ComposeTrait {
    override fun icon() = Icons.Outlined.Refresh
    /**
     * Overrides the class-derived name "CircularProgress" with the shorter "Progress".
     */
    override fun iconText() = "Progress"
}

/** A row of tabs; its children are the [TabTrait] nodes. */
@Serializable
data class TabRowTrait(val selectedTabIndex: Int = 0) : ComposeTrait {
    override fun icon() = Icons.Outlined.Tab
}

/**
 * Not offered by paletteTraits; its text is nullable, unlike the non-null text of TextTrait and
 * ButtonTrait.
 */
@Serializable
data class TabTrait(val text: AssignableProperty? = StringProperty.StringIntrinsicValue("Tab")) : ComposeTrait {
    override fun icon() = Icons.Outlined.Tab
}

/** A bottom app bar; its children are its action icon nodes ([IconTrait]). */
@Serializable
data class BottomAppBarTrait(val showFab: Boolean = false) : ComposeTrait {
    override fun icon() = Icons.Outlined.CallToAction
}

/**
 * These map options are plain enums, which kotlinx.serialization writes by entry name.
 */
enum class NumMarkers { None, One, Three }
enum class MapMarkerIcon { Default, Pin, Flag }
enum class MapMarkerColor { Red, Blue, Green, Yellow }
enum class MapType { Normal, Satellite, Terrain, Hybrid }
enum class MapStyle { Standard, Silver, Dark, Night }

/**
 * By default the map has no markers, Normal type, Standard style and zoom 12, at latitude 35.6812
 * and longitude 139.7671.
 */
@Serializable
data class MapTrait(
    val numMarkers: NumMarkers = NumMarkers.None,
    val markerIcon: MapMarkerIcon = MapMarkerIcon.Default,
    val markerColor: MapMarkerColor = MapMarkerColor.Red,
    val mapType: MapType = MapType.Normal,
    val mapStyle: MapStyle = MapStyle.Standard,
    val latitude: Double = 35.6812,
    val longitude: Double = 139.7671,
    val zoom: Float = 12f,
) : ComposeTrait {
    override fun icon() = Icons.Outlined.Map
    /**
     * Overrides the class-derived name "Map" with "GoogleMap".
     */
    override fun iconText() = "GoogleMap"
}

/**
 * Picks LottieAnimationTrait's source: Asset goes with blobInfoWrapper and Network with url.
 */
enum class LottieAssetType { Asset, Network }

/**
 * assetType defaults to Network, matching the non-empty default url, while blobInfoWrapper starts
 * as null; playback loops at speed 1.
 */
@Serializable
data class LottieAnimationTrait(
    val assetType: LottieAssetType = LottieAssetType.Network,
    val blobInfoWrapper: BlobInfoWrapper? = null,
    val url: AssignableProperty = StringProperty.StringIntrinsicValue("https://assets5.lottiefiles.com/packages/lf20_V9t630.json"),
    val loop: Boolean = true,
    val speed: Float = 1f,
) : ComposeTrait {
    override fun icon() = Icons.Outlined.Animation
    /**
     * Overrides the class-derived name "LottieAnimation" with "Lottie".
     */
    override fun iconText() = "Lottie"
}

/** The traits the palette offers, in its order. */
fun paletteTraits(): List<ComposeTrait> = listOf(
    ColumnTrait(), RowTrait(), BoxTrait(), LazyColumnTrait(), LazyRowTrait(), LazyHorizontalGridTrait(),
    TextTrait(), ButtonTrait(), TextFieldTrait(), ImageTrait(), IconTrait(), IconButtonTrait(), SliderTrait(),
    CircularProgressTrait(), TabRowTrait(), BottomAppBarTrait(), MapTrait(), LottieAnimationTrait(),
)
