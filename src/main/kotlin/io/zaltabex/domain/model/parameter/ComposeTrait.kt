package io.zaltabex.domain.model.parameter

import kotlinx.serialization.Serializable

/** The component type of a node and its parameters; each kind of node has its own trait class. */
@Serializable
sealed interface ComposeTrait

/** The trait of a node that has no component type yet. */
@Serializable
data object EmptyTrait : ComposeTrait
