package io.zaltabex.domain.model.project.component

import kotlinx.serialization.Serializable

/** The project's components, in order. */
@Serializable
class ComponentHolder(val components: MutableList<Component> = mutableListOf())
