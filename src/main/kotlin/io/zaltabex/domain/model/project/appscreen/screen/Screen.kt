package io.zaltabex.domain.model.project.appscreen.screen

import kotlinx.serialization.Serializable
import java.util.UUID

/** One screen of a project. */
@Serializable
data class Screen(
    val id: String = UUID.randomUUID().toString(),
    val name: String,
    @kotlinx.serialization.Serializable(with = io.zaltabex.json.MutableStateSerializer::class)
    val rootNode: androidx.compose.runtime.MutableState<io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNode> = androidx.compose.runtime.mutableStateOf(io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNode()),
)
