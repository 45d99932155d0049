package io.zaltabex.domain.model.project.appscreen.screen.composenode

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import io.zaltabex.domain.model.action.Action
import io.zaltabex.domain.model.enumwrapper.NodeVisibility
import io.zaltabex.domain.model.modifier.ModifierWrapper
import io.zaltabex.domain.model.parameter.ComposeTrait
import io.zaltabex.domain.model.parameter.EmptyTrait
import io.zaltabex.domain.model.parameter.IconTrait
import io.zaltabex.domain.model.parameter.TabTrait
import io.zaltabex.domain.model.parameter.lazylist.LazyListChildParams
import io.zaltabex.domain.model.property.AssignableProperty
import io.zaltabex.domain.model.property.BooleanProperty
import io.zaltabex.domain.model.property.EnumProperty
import io.zaltabex.domain.model.property.StringProperty
import io.zaltabex.json.MutableStateSerializer
import io.zaltabex.json.StateListSerializer
import io.zaltabex.json.jsonSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import java.util.UUID

/**
 * One node of a screen's UI tree: its [trait] says what it is, [labelExposed] is the name the user
 * gave it, [modifierList] its modifiers in order, [actions] what a click does, and [children] the
 * nodes inside it, in order.
 */
@Serializable
class ComposeNode(
    val id: String = UUID.randomUUID().toString(),
    var labelExposed: String = "",
    @Serializable(with = MutableStateSerializer::class)
    val trait: MutableState<ComposeTrait> = mutableStateOf(EmptyTrait),
    @Serializable(with = StateListSerializer::class)
    val children: MutableList<ComposeNode> = mutableStateListOf(),
    @Serializable(with = StateListSerializer::class)
    val modifierList: MutableList<ModifierWrapper> = mutableStateListOf(),
    @Serializable(with = MutableStateSerializer::class)
    val visibilityParams: MutableState<VisibilityParams> = mutableStateOf(VisibilityParams()),
    @Serializable(with = StateListSerializer::class)
    val actions: MutableList<Action> = mutableStateListOf(),
    @Serializable(with = MutableStateSerializer::class)
    val lazyListChildParams: MutableState<LazyListChildParams> = mutableStateOf(LazyListChildParams.FixedNumber),
) {
    /** The node this one is inside; set by [addChild]/[insertChildAt] and by [updateChildParentRelationships]. */
    @Transient
    var parentNode: ComposeNode? = null

    init {
        children.forEach { it.parentNode = this }
    }

    /** The name shown in the node tree. */
    val displayName: String get() = labelExposed.ifEmpty { trait.value.iconText() }

    fun addChild(node: ComposeNode) = insertChildAt(children.size, node)

    fun insertChildAt(index: Int, node: ComposeNode) {
        node.parentNode = this
        children.add(index.coerceIn(0, children.size), node)
    }

    fun removeChildAt(index: Int): ComposeNode = children.removeAt(index).also { it.parentNode = null }

    /** Takes this node out of its parent. */
    fun removeFromParent() {
        parentNode?.let { parent -> parent.removeChildAt(parent.children.indexOf(this)) }
    }

    /** This node and every node below it, parents before children. */
    fun allChildren(): List<ComposeNode> = listOf(this) + children.flatMap { it.allChildren() }

    fun findNodeById(nodeId: String): ComposeNode? = allChildren().firstOrNull { it.id == nodeId }

    /** True when [node] is this node or below it. */
    fun contains(node: ComposeNode): Boolean = findNodeById(node.id) != null

    /** Sets [parentNode] on every node below this one (after loading). */
    fun updateChildParentRelationships() {
        children.forEach {
            it.parentNode = this
            it.updateChildParentRelationships()
        }
    }

    /** A copy of this subtree in which every node has a new id (for paste and duplicate). */
    fun copyWithNewIds(): ComposeNode =
        jsonSerializer.decodeFromString(serializer(), jsonSerializer.encodeToString(serializer(), this)).withNewIds()

    private fun withNewIds(): ComposeNode = ComposeNode(
        labelExposed = labelExposed,
        trait = trait,
        children = mutableStateListOf<ComposeNode>().apply { addAll(children.map { it.withNewIds() }) },
        modifierList = modifierList,
        visibilityParams = visibilityParams,
        actions = actions,
        lazyListChildParams = lazyListChildParams,
    )

    /** The Compose code of this node and the nodes inside it; [dryRun] for code that is only shown. */
    fun generateCode(project: io.zaltabex.domain.model.project.Project, context: io.zaltabex.domain.codegen.kotlinpoet.GenerationContext, dryRun: Boolean) = io.zaltabex.domain.codegen.generateComposeNodeCode(this, project, context, dryRun)

    /** Adds a tab at the end of this tab row. */
    fun addTab() = addChild(ComposeNode(trait = mutableStateOf(TabTrait(StringProperty.StringIntrinsicValue("Tab ${children.size + 1}")))))

    fun removeTab(index: Int) {
        removeChildAt(index)
    }

    fun moveTab(from: Int, to: Int) {
        val tab = removeChildAt(from)
        insertChildAt(to, tab)
    }

    companion object {
        /** A new node of [trait] with no children. */
        fun of(trait: ComposeTrait): ComposeNode = ComposeNode(trait = mutableStateOf(trait))
    }
}

/** A bottom app bar node; its children are its action icons. */
typealias BottomAppBarNode = ComposeNode

val BottomAppBarNode.bottomAppBarActionIcons: List<ComposeNode> get() = children

fun BottomAppBarNode.addBottomAppbarActionIcon() = addChild(ComposeNode.of(IconTrait()))

fun BottomAppBarNode.removeBottomAppBarActionIcon(index: Int) {
    removeChildAt(index)
}

/** When a node shows: always, or while a condition holds, in the builder and on each form factor. */
@Serializable
data class VisibilityParams(
    val nodeVisibility: AssignableProperty = EnumProperty(NodeVisibility.AlwaysVisible),
    val visibilityCondition: AssignableProperty = BooleanProperty.Empty,
    val visibleInUiBuilder: Boolean = true,
    val formFactorVisibility: FormFactorVisibility = FormFactorVisibility(),
) {
    fun nodeVisibilityValue(): NodeVisibility =
        ((nodeVisibility as? EnumProperty)?.value as? NodeVisibility) ?: NodeVisibility.AlwaysVisible

    fun alwaysVisible(): Boolean =
        nodeVisibilityValue() == NodeVisibility.AlwaysVisible && formFactorVisibility == FormFactorVisibility()
}

@Serializable
data class FormFactorVisibility(
    val visibleInCompact: Boolean = true,
    val visibleInMedium: Boolean = true,
    val visibleInExpanded: Boolean = true,
    val visibleInExtraLarge: Boolean = true,
)
