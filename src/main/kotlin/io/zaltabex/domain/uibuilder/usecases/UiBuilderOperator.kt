package io.zaltabex.domain.uibuilder.usecases

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import io.zaltabex.data.serialization.decodeFromString
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.appscreen.screen.Screen
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNode
import io.zaltabex.domain.util.generateUniqueName
import io.zaltabex.presentation.view.common.EventResult
import kotlinx.serialization.SerializationException
import java.util.UUID

/**
 * Screen-level edits of a project's UI, in place, for the AI assistant's tools: screens and nodes
 * come as YAML (the format of [Screen] and [ComposeNode]). A refused edit changes nothing and says
 * why in [EventResult.errorMessages]; a done one tells the ids it made in [EventResult.result].
 */
class UiBuilderOperator {

    /** Adds the screen given as YAML, under a name no other screen has and with new ids. */
    fun onAddScreenFromYaml(project: Project, screenYaml: String): EventResult {
        val result = EventResult()
        val decoded = decode(result) { decodeFromString(Screen.serializer(), screenYaml) } ?: return result
        val name = generateUniqueName(
            decoded.name.ifBlank { "Screen" },
            project.screenHolder.screens.map { it.name }.toSet(),
        )
        val screen = decoded.copy(
            id = UUID.randomUUID().toString(),
            name = name,
            rootNode = mutableStateOf(decoded.rootNode.value.copyWithNewIds()),
        )
        project.screenHolder.screens.add(screen)
        result.result = "Screen '$name' added with id=${screen.id}, root node id=${screen.rootNode.value.id}."
        return result
    }

    /** Adds the node given as YAML (with new ids) under the container node [parentId], at [index] or last. */
    fun onAddNode(project: Project, parentId: String, nodeYaml: String, index: Int? = null): EventResult {
        val result = EventResult()
        val parent = findNode(project, parentId)
        if (parent == null) {
            result.errorMessages.add("No node with id=$parentId")
            return result
        }
        if (!parent.trait.value.isContainer()) {
            result.errorMessages.add("The node $parentId (${parent.displayName}) can't hold other nodes")
            return result
        }
        val node = decode(result) { decodeFromString(ComposeNode.serializer(), nodeYaml) }?.copyWithNewIds() ?: return result
        parent.insertChildAt(index ?: parent.children.size, node)
        result.result = "Node ${node.displayName} added with id=${node.id} under $parentId."
        return result
    }

    /** Removes the node [nodeId] with its children; a screen's root node stays. */
    fun onRemoveNode(project: Project, nodeId: String): EventResult {
        val result = EventResult()
        val node = findNode(project, nodeId)
        when {
            node == null -> result.errorMessages.add("No node with id=$nodeId")
            node.parentNode == null -> result.errorMessages.add("The root node of a screen can't be removed")
            else -> node.removeFromParent()
        }
        return result
    }

    /**
     * Replaces the node [nodeId] by the node given as YAML, keeping its id and place. When the YAML
     * node has no children, the old node's children stay.
     */
    fun onUpdateNode(project: Project, nodeId: String, nodeYaml: String): EventResult {
        val result = EventResult()
        val screen = project.screenHolder.screens.firstOrNull { it.rootNode.value.findNodeById(nodeId) != null }
        val old = screen?.rootNode?.value?.findNodeById(nodeId)
        if (screen == null || old == null) {
            result.errorMessages.add("No node with id=$nodeId")
            return result
        }
        val decoded = decode(result) { decodeFromString(ComposeNode.serializer(), nodeYaml) }?.copyWithNewIds() ?: return result
        val children = if (decoded.children.isEmpty()) old.children.toList() else decoded.children
        val updated = ComposeNode(
            id = old.id,
            labelExposed = decoded.labelExposed,
            trait = mutableStateOf(decoded.trait.value),
            children = mutableStateListOf<ComposeNode>().apply { addAll(children) },
            modifierList = decoded.modifierList,
            visibilityParams = decoded.visibilityParams,
            actions = decoded.actions,
            lazyListChildParams = decoded.lazyListChildParams,
        )
        val parent = old.parentNode
        if (parent == null) {
            screen.rootNode.value = updated
        } else {
            val index = parent.children.indexOf(old)
            parent.removeChildAt(index)
            parent.insertChildAt(index, updated)
        }
        result.result = "Node $nodeId updated."
        return result
    }

    private fun findNode(project: Project, nodeId: String): ComposeNode? =
        project.screenHolder.screens.firstNotNullOfOrNull { it.rootNode.value.findNodeById(nodeId) }

    /** The decoded value, or null with the reason added to [result] when the YAML can't be read. */
    private inline fun <T> decode(result: EventResult, block: () -> T): T? = try {
        block()
    } catch (e: SerializationException) {
        result.errorMessages.add("Unreadable YAML: ${e.message}")
        null
    } catch (e: IllegalArgumentException) {
        result.errorMessages.add("Unreadable YAML: ${e.message}")
        null
    }
}
