/*
 * Defines the messages that describe one edit to a canvas's content, for serialization with
 * kotlinx.serialization. Because the sealed interface is itself @Serializable, the hierarchy can
 * be encoded polymorphically, and a decoder gets back the concrete subclass. Nodes are addressed
 * by string id. Modifiers are addressed by position within a node's modifier list.
 */
package io.zaltabex.domain.contentsync.model

import kotlinx.serialization.Serializable

/**
 * Wire representation of a single content mutation of a canvas.
 *
 * Every variant carries [senderId] and [canvasEditableId]. Node and modifier payloads are
 * YAML-encoded strings.
 */
@Serializable
public sealed interface ContentChangeEvent {
    public val senderId: String
    public val canvasEditableId: String
    /**
     * Declared abstract here, so each variant must supply it alongside senderId and
     * canvasEditableId, and code holding only a ContentChangeEvent can read all three.
     */
    public val updatedAtMillis: Long

    /**
     * There is no separate property-name field, so anything that says which property changed can
     * only travel inside traitYaml.
     */
    @Serializable
    public data class PropertyChanged(
        override val senderId: String,
        override val canvasEditableId: String,
        override val updatedAtMillis: Long,
        /** Node whose property changed. */
        val nodeId: String,
        /** YAML-encoded new value of the property. */
        val traitYaml: String,
    ) : ContentChangeEvent

    /**
     * The new node's own id is not a field, so it is available only inside nodeYaml. Its placement
     * is given by containerNodeId plus index.
     */
    @Serializable
    public data class NodeAdded(
        override val senderId: String,
        override val canvasEditableId: String,
        override val updatedAtMillis: Long,
        /** YAML of the added node. */
        val nodeYaml: String,
        val containerNodeId: String,
        val index: Int,
    ) : ContentChangeEvent

    @Serializable
    public data class NodeDeleted(
        override val senderId: String,
        override val canvasEditableId: String,
        override val updatedAtMillis: Long,
        val nodeId: String,
    ) : ContentChangeEvent

    /**
     * Only the destination is carried: targetContainerNodeId and targetIndex. The source container
     * is not part of the event.
     */
    @Serializable
    public data class NodeMoved(
        override val senderId: String,
        override val canvasEditableId: String,
        override val updatedAtMillis: Long,
        val nodeId: String,
        val targetContainerNodeId: String,
        val targetIndex: Int,
    ) : ContentChangeEvent

    /**
     * Unlike the updated, deleted and swapped variants, this one has no index field.
     */
    @Serializable
    public data class ModifierAdded(
        override val senderId: String,
        override val canvasEditableId: String,
        override val updatedAtMillis: Long,
        val nodeId: String,
        val modifierYaml: String,
    ) : ContentChangeEvent

    /**
     * Carries the new [modifierYaml] for the modifier at [index] of [nodeId].
     */
    @Serializable
    public data class ModifierUpdated(
        override val senderId: String,
        override val canvasEditableId: String,
        override val updatedAtMillis: Long,
        val nodeId: String,
        val index: Int,
        val modifierYaml: String,
    ) : ContentChangeEvent

    @Serializable
    public data class ModifierDeleted(
        override val senderId: String,
        override val canvasEditableId: String,
        override val updatedAtMillis: Long,
        val nodeId: String,
        val index: Int,
    ) : ContentChangeEvent

    /**
     * from and to are both positions in the same modifier list of nodeId.
     */
    @Serializable
    public data class ModifierSwapped(
        override val senderId: String,
        override val canvasEditableId: String,
        override val updatedAtMillis: Long,
        val nodeId: String,
        val from: Int,
        val to: Int,
    ) : ContentChangeEvent
}
