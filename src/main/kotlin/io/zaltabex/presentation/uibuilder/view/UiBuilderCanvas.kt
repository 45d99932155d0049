/*
 * Renders a Screen's ComposeNode tree as live Material 3 composables inside a fixed 360 by 640 dp
 * frame, in the project's theme. CanvasNode recurses through the tree. For each node it maps the
 * trait to a composable and chains the node's own modifiers, a focus or debug border, bounds
 * recording for containers, and press handling. Containers write their window bounds into
 * CanvasContext.dropTargets when laid out and remove them when they leave composition;
 * UiBuilderScreen reads this map to pick where a palette drop lands. Interactive widgets get empty
 * callbacks, and selectOnPress takes their presses so a press selects the node instead of acting.
 */
package io.zaltabex.presentation.uibuilder.view

import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Star
import androidx.compose.material3.BottomAppBar
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.zaltabex.domain.model.modifier.ParentScope
import io.zaltabex.domain.model.modifier.toModifierChain
import io.zaltabex.domain.model.parameter.BottomAppBarTrait
import io.zaltabex.domain.model.parameter.BoxTrait
import io.zaltabex.domain.model.parameter.ButtonTrait
import io.zaltabex.domain.model.parameter.CircularProgressTrait
import io.zaltabex.domain.model.parameter.CircularProgressType
import io.zaltabex.domain.model.parameter.ColumnTrait
import io.zaltabex.domain.model.parameter.EmptyTrait
import io.zaltabex.domain.model.parameter.IconButtonTrait
import io.zaltabex.domain.model.parameter.IconTrait
import io.zaltabex.domain.model.parameter.ImageTrait
import io.zaltabex.domain.model.parameter.LazyColumnTrait
import io.zaltabex.domain.model.parameter.LazyHorizontalGridTrait
import io.zaltabex.domain.model.parameter.LazyRowTrait
import io.zaltabex.domain.model.parameter.LottieAnimationTrait
import io.zaltabex.domain.model.parameter.MapTrait
import io.zaltabex.domain.model.parameter.RowTrait
import io.zaltabex.domain.model.parameter.SliderTrait
import io.zaltabex.domain.model.parameter.TabRowTrait
import io.zaltabex.domain.model.parameter.TabTrait
import io.zaltabex.domain.model.parameter.TextFieldTrait
import io.zaltabex.domain.model.parameter.TextTrait
import io.zaltabex.domain.model.parameter.wrapper.horizontalArrangementOf
import io.zaltabex.domain.model.parameter.wrapper.verticalArrangementOf
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.appscreen.screen.Screen
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNode
import io.zaltabex.domain.model.property.AssignableProperty
import io.zaltabex.domain.model.property.ColorProperty
import io.zaltabex.domain.model.property.FloatProperty

/** Width and height of the device frame the canvas draws a screen in. */
val CanvasDeviceWidth = 360.dp
/**
 * A 9:16 frame. Zoom scales the frame as a whole in UiBuilderScreen and leaves these sizes
 * unchanged.
 */
val CanvasDeviceHeight = 640.dp

/**
 * What every node drawn on the canvas shares: the focus, whether every node is outlined, the click
 * callback, and [dropTargets], where each container keeps its bounds in the window so a component
 * dragged from the palette lands in the container under the pointer.
 */
class CanvasContext(
    val project: Project,
    val focusedNodeIds: List<String>,
    val showBorders: Boolean,
    val onNodeClicked: (ComposeNode) -> Unit,
    val dropTargets: MutableMap<String, Rect>,
)

/**
 * Draws [screen] of [project] as real Compose in the designed app's theme, in a device frame.
 * A press on a node focuses it; nodes that take no children don't react as they would in the app.
 */
@Composable
fun UiBuilderCanvas(screen: Screen, context: CanvasContext, modifier: Modifier = Modifier) {
    /**
     * The scheme comes from the same theme holder the theme editor writes, so colour edits show
     * here too.
     */
    MaterialTheme(colorScheme = context.project.themeHolder.colorScheme()) {
        Surface(
            modifier = modifier.size(CanvasDeviceWidth, CanvasDeviceHeight).testTag("Canvas"),
            color = MaterialTheme.colorScheme.background,
            shadowElevation = 4.dp,
        ) {
            // The root is forced to be a container and given ParentScope.Other because it has no
            // layout parent. It fills the frame.
            CanvasNode(screen.rootNode.value, ParentScope.Other, context, isRoot = true)
        }
    }
}

/**
 * Draws one node and, through recursion, its subtree. Hidden nodes stop here. Containers register
 * and later remove their drop bounds. The modifier chain is built in a fixed order, then the trait
 * picks the composable.
 */
@Composable
private fun CanvasNode(node: ComposeNode, parent: ParentScope, context: CanvasContext, isRoot: Boolean = false) {
    // Returning here skips everything for a hidden node: no composable, no drop target, and none
    // of its children.
    if (!node.visibilityParams.value.visibleInUiBuilder) return
    val trait = node.trait.value
    // This flag decides both whether the node records drop bounds and which pointer pass
    // selectOnPress uses.
    val container = isRoot || trait.isContainer()
    val project = context.project
    if (container) {
        // Keyed by node.id, so when the node leaves composition its rectangle leaves the map and
        // can no longer receive drops. The entry itself is written by onGloballyPositioned below.
        DisposableEffect(node.id) { onDispose { context.dropTargets.remove(node.id) } }
    }
    // Order matters. The node's own modifiers, given the parent scope so row or column modifiers
    // can apply, come first. The border then sits inside any padding they add. Bounds, press
    // handling and the test tag follow.
    val modifier = (if (isRoot) Modifier.fillMaxSize() else Modifier)
        .then(node.modifierList.toModifierChain(parent))
        .then(
            when {
                // Focus wins over the debug outline: a focused node gets only the 2 dp FocusColor
                // border, even with showBorders on.
                node.id in context.focusedNodeIds -> Modifier.border(2.dp, FocusColor)
                context.showBorders -> Modifier.border(0.5.dp, Color.Gray)
                else -> Modifier
            },
        )
        .then(if (container) Modifier.onGloballyPositioned { context.dropTargets[node.id] = it.boundsInWindow() } else Modifier)
        .selectOnPress(node.id, initialPass = !container) { context.onNodeClicked(node) }
        .testTag("Canvas/${node.id}")

    // The lazy traits are drawn as plain Column or Row, so every child is composed at once.
    // LazyHorizontalGrid becomes a single Row with no spacing.
    when (trait) {
        is ColumnTrait -> Column(
            modifier = modifier,
            verticalArrangement = verticalArrangementOf(trait.verticalArrangementWrapper, trait.verticalSpacedByDp),
            horizontalAlignment = trait.horizontalAlignmentWrapper?.alignment ?: Alignment.Start,
        ) { node.children.forEach { CanvasNode(it, ParentScope.InColumn(this), context) } }

        is LazyColumnTrait -> Column(
            modifier = modifier,
            verticalArrangement = verticalArrangementOf(trait.verticalArrangement, trait.verticalSpacedByDp),
            horizontalAlignment = trait.horizontalAlignment?.alignment ?: Alignment.Start,
        ) { node.children.forEach { CanvasNode(it, ParentScope.InColumn(this), context) } }

        is RowTrait -> Row(
            modifier = modifier,
            horizontalArrangement = horizontalArrangementOf(trait.horizontalArrangementWrapper, trait.horizontalSpacedByDp),
            verticalAlignment = trait.verticalAlignmentWrapper?.alignment ?: Alignment.Top,
        ) { node.children.forEach { CanvasNode(it, ParentScope.InRow(this), context) } }

        is LazyRowTrait -> Row(
            modifier = modifier,
            horizontalArrangement = horizontalArrangementOf(trait.horizontalArrangement, trait.horizontalSpacedByDp),
            verticalAlignment = trait.verticalAlignment?.alignment ?: Alignment.Top,
        ) { node.children.forEach { CanvasNode(it, ParentScope.InRow(this), context) } }

        is LazyHorizontalGridTrait -> Row(
            modifier = modifier,
            horizontalArrangement = horizontalArrangementOf(trait.horizontalArrangement, null),
        ) { node.children.forEach { CanvasNode(it, ParentScope.InRow(this), context) } }

        is BoxTrait -> Box(
            modifier = modifier,
            contentAlignment = trait.contentAlignment?.alignment ?: Alignment.TopStart,
            propagateMinConstraints = trait.propagateMinConstraints ?: false,
        ) { node.children.forEach { CanvasNode(it, ParentScope.Other, context) } }

        // EmptyTrait is matched by equality, not by type, and draws as a Box holding its children.
        EmptyTrait -> Box(modifier) { node.children.forEach { CanvasNode(it, ParentScope.Other, context) } }

        is TextTrait -> Text(
            text = trait.text.displayText(project),
            modifier = modifier,
            color = trait.colorWrapper.colorOrUnspecified(),
            fontSize = trait.fontSize?.sp ?: androidx.compose.ui.unit.TextUnit.Unspecified,
        )

        is ButtonTrait -> Button(onClick = {}, modifier = modifier) { Text(trait.text.displayText(project)) }

        is TextFieldTrait -> OutlinedTextField(
            value = "",
            onValueChange = {},
            modifier = modifier,
            readOnly = true,
            label = { Text(trait.label.displayText(project)) },
            placeholder = trait.placeholder?.let { { Text(it.displayText(project)) } },
        )

        is IconTrait -> Icon(
            imageVector = trait.imageVectorHolder?.imageVector ?: Icons.Outlined.Star,
            contentDescription = null,
            modifier = modifier,
            tint = trait.tint.colorOrUnspecified().takeIf { it != Color.Unspecified } ?: MaterialTheme.colorScheme.onSurface,
        )

        is IconButtonTrait -> IconButton(onClick = {}, modifier = modifier) {
            // The node's modifier goes on the IconButton, so the inner Icon gets none.
            Icon(
                imageVector = trait.imageVectorHolder?.imageVector ?: Icons.Outlined.Star,
                contentDescription = null,
                tint = trait.tint.colorOrUnspecified().takeIf { it != Color.Unspecified } ?: MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }

        is SliderTrait -> Slider(
            value = (trait.value as? FloatProperty.FloatIntrinsicValue)?.value ?: 0.5f,
            onValueChange = {},
            modifier = modifier,
        )

        is CircularProgressTrait -> if (trait.circularProgressType == CircularProgressType.Determinate) {
            // A determinate indicator with no progress set shows half full.
            CircularProgressIndicator(progress = { trait.progress ?: 0.5f }, modifier = modifier)
        } else {
            // Any other type draws the animated indeterminate indicator.
            CircularProgressIndicator(modifier = modifier)
        }

        is TabRowTrait -> TabRow(
            selectedTabIndex = trait.selectedTabIndex.coerceIn(0, (node.children.size - 1).coerceAtLeast(0)),
            modifier = modifier,
        ) {
            // The selected index is clamped to the range 0 to children minus one; for example, 5
            // with three tabs gives 2. coerceAtLeast(0) matters with no children: coerceIn would
            // throw with a maximum of -1 below the minimum of 0. The children are drawn as plain
            // Tabs, not through CanvasNode, so they get no border, tag or press handling of their
            // own.
            node.children.forEachIndexed { index, tab ->
                Tab(
                    selected = index == trait.selectedTabIndex.coerceIn(0, (node.children.size - 1).coerceAtLeast(0)),
                    onClick = {},
                    text = { Text((tab.trait.value as? TabTrait)?.text?.displayText(project) ?: tab.displayName) },
                )
            }
        }

        is TabTrait -> Text(trait.text?.displayText(project) ?: "Tab", modifier = modifier)

        is BottomAppBarTrait -> BottomAppBar(
            modifier = modifier,
            actions = {
                node.children.forEach { icon ->
                    IconButton(onClick = {}) {
                        // Only an IconTrait child supplies its vector. Any other child, or one
                        // without a vector, shows a star.
                        Icon((icon.trait.value as? IconTrait)?.imageVectorHolder?.imageVector ?: Icons.Outlined.Star, null)
                    }
                }
            },
            floatingActionButton = if (trait.showFab) {
                { FloatingActionButton(onClick = {}) { Icon(Icons.Outlined.Add, null) } }
            } else {
                // A null slot means the bar draws no floating button.
                null
            },
        )

        is ImageTrait -> PlaceholderBox("Image", modifier.defaultPlaceholderSize(node))
        is MapTrait -> PlaceholderBox("GoogleMap", modifier.defaultPlaceholderSize(node, fillWidth = true))
        is LottieAnimationTrait -> PlaceholderBox("Lottie", modifier.defaultPlaceholderSize(node))
    }
}

/** A labelled grey box for what the canvas doesn't draw (images, maps, animations). */
@Composable
private fun PlaceholderBox(label: String, modifier: Modifier) {
    // The Box takes the node's modifier and size. The grey Surface fills it, and the label is
    // centred on top.
    Box(modifier, contentAlignment = Alignment.Center) {
        Surface(color = Color.LightGray.copy(alpha = 0.6f), modifier = Modifier.fillMaxSize()) {}
        Text(label, color = Color.DarkGray, style = MaterialTheme.typography.labelMedium)
    }
}

/** A size for a placeholder when the node's modifiers give it none. */
private fun Modifier.defaultPlaceholderSize(node: ComposeNode, fillWidth: Boolean = false): Modifier {
    // Only Size, Height or FillMaxSize count as sizing. A node with only a Width or FillMaxWidth
    // still gets the default appended after its own modifiers.
    val sized = node.modifierList.any {
        it is io.zaltabex.domain.model.modifier.ModifierWrapper.Size ||
            it is io.zaltabex.domain.model.modifier.ModifierWrapper.Height ||
            it is io.zaltabex.domain.model.modifier.ModifierWrapper.FillMaxSize
    }
    // A map defaults to full width and 160 dp high. An image or animation defaults to 120 by 120
    // dp.
    return if (sized) this else if (fillWidth) fillMaxWidth().height(160.dp) else width(120.dp).height(120.dp)
}

/**
 * Only an intrinsic colour value gives a colour. null or any other property kind gives
 * Unspecified, which Text treats as the theme default and icons replace with onSurface or
 * onSurfaceVariant. It is composable because getColor() is called here.
 */
@Composable
private fun AssignableProperty?.colorOrUnspecified(): Color =
    (this as? ColorProperty.ColorIntrinsicValue)?.value?.getColor() ?: Color.Unspecified

/**
 * Calls [onSelect] on a press. Nodes that take no children take the press first ([initialPass]),
 * so a button or text field on the canvas doesn't act; containers take it only when no child did.
 */
private fun Modifier.selectOnPress(key: Any, initialPass: Boolean, onSelect: () -> Unit): Modifier =
    pointerInput(key, initialPass) {
        // Initial runs outer to inner before the widget's own handlers, so a leaf consumes the
        // press ahead of its button or field. Main runs inner to outer, so the innermost container
        // sees a press first.
        val pass = if (initialPass) PointerEventPass.Initial else PointerEventPass.Main
        // The pointerInput keys restart this loop when the node id or the pass changes.
        awaitEachGesture {
            // requireUnconsumed makes an outer container wait past a press that an inner node
            // already consumed, so only one node is selected per press.
            val down = awaitFirstDown(requireUnconsumed = true, pass = pass)
            // Consuming stops containers above from also selecting. For a leaf, it also stops the
            // widget's own click.
            down.consume()
            // Selection happens on the down, without waiting for release.
            onSelect()
        }
    }

/**
 * The focus colour is fixed here rather than taken from the designed theme, so it stays the same
 * when theme colours change.
 */
private val FocusColor = Color(0xFF1E88E5)
