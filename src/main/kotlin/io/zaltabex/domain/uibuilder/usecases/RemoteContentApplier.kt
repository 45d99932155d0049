package io.zaltabex.domain.uibuilder.usecases

import io.zaltabex.data.serialization.yamlDefaultSerializer
import io.zaltabex.domain.contentsync.model.ContentChangeEvent
import io.zaltabex.domain.model.modifier.ModifierWrapper
import io.zaltabex.domain.model.parameter.ComposeTrait
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNode
import io.zaltabex.logger.DBLogger
import kotlinx.serialization.DeserializationStrategy
import java.util.Collections

/**
 * Applies a content change made by another collaborator on the same canvas to the local project,
 * in place, so the canvas shows it.
 *
 * The canvas is the screen whose id is the event's `canvasEditableId`. Node, trait and modifier
 * payloads are YAML in the form [encodeNode], [encodeTrait] and [encodeModifier] write; a sender
 * builds its events with them. A change that no longer fits the local tree (a node or an index that
 * isn't there, a move into its own subtree, a node that is already there) is skipped.
 */
object RemoteContentApplier {

    /** The YAML of [node] and its subtree, for [ContentChangeEvent.NodeAdded.nodeYaml]. */
    fun encodeNode(node: ComposeNode): String =
        yamlDefaultSerializer.encodeToString(ComposeNode.serializer(), node)

    /** The YAML of [trait], for [ContentChangeEvent.PropertyChanged.traitYaml]. */
    fun encodeTrait(trait: ComposeTrait): String =
        yamlDefaultSerializer.encodeToString(ComposeTrait.serializer(), trait)

    /** The YAML of [modifier], for `modifierYaml` of the modifier events. */
    fun encodeModifier(modifier: ModifierWrapper): String =
        yamlDefaultSerializer.encodeToString(ModifierWrapper.serializer(), modifier)

    fun applyRemoteContentChange(project: Project, event: ContentChangeEvent) {
        val root = project.screenHolder.screens.firstOrNull { it.id == event.canvasEditableId }?.rootNode?.value ?: return
        when (event) {
            is ContentChangeEvent.PropertyChanged -> {
                val node = root.findNodeById(event.nodeId) ?: return
                node.trait.value = decode(ComposeTrait.serializer(), event.traitYaml) ?: return
            }

            is ContentChangeEvent.NodeAdded -> {
                val container = root.findNodeById(event.containerNodeId) ?: return
                // The node keeps the sender's id, so later changes to it find it here too.
                val node = decode(ComposeNode.serializer(), event.nodeYaml) ?: return
                if (node.allChildren().any { root.findNodeById(it.id) != null }) return
                node.updateChildParentRelationships()
                container.insertChildAt(event.index, node)
            }

            is ContentChangeEvent.NodeDeleted -> {
                // The root of a screen stays.
                val node = root.findNodeById(event.nodeId)?.takeIf { it !== root } ?: return
                node.removeFromParent()
            }

            is ContentChangeEvent.NodeMoved -> {
                val node = root.findNodeById(event.nodeId)?.takeIf { it !== root } ?: return
                val target = root.findNodeById(event.targetContainerNodeId) ?: return
                if (node.contains(target)) return
                node.removeFromParent()
                target.insertChildAt(event.targetIndex, node)
            }

            is ContentChangeEvent.ModifierAdded -> {
                val node = root.findNodeById(event.nodeId) ?: return
                node.modifierList.add(decode(ModifierWrapper.serializer(), event.modifierYaml) ?: return)
            }

            is ContentChangeEvent.ModifierUpdated -> {
                val node = root.findNodeById(event.nodeId) ?: return
                if (event.index !in node.modifierList.indices) return
                node.modifierList[event.index] = decode(ModifierWrapper.serializer(), event.modifierYaml) ?: return
            }

            is ContentChangeEvent.ModifierDeleted -> {
                val node = root.findNodeById(event.nodeId) ?: return
                if (event.index !in node.modifierList.indices) return
                node.modifierList.removeAt(event.index)
            }

            is ContentChangeEvent.ModifierSwapped -> {
                val node = root.findNodeById(event.nodeId) ?: return
                if (event.from !in node.modifierList.indices || event.to !in node.modifierList.indices) return
                Collections.swap(node.modifierList, event.from, event.to)
            }
        }
    }

    /** [yaml] read with [deserializer]; null (and a warning) when it can't be, so later changes still apply. */
    private fun <T> decode(deserializer: DeserializationStrategy<T>, yaml: String): T? =
        runCatching { yamlDefaultSerializer.decodeFromString(deserializer, yaml) }
            .onFailure { DBLogger.w(it) { "Skipped a remote change that can't be read" } }
            .getOrNull()
}
