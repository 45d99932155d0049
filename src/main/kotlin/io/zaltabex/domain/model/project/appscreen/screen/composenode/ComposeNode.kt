package io.zaltabex.domain.model.project.appscreen.screen.composenode

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import io.zaltabex.domain.model.parameter.ComposeTrait
import io.zaltabex.domain.model.parameter.EmptyTrait
import io.zaltabex.json.MutableStateSerializer
import kotlinx.serialization.Serializable
import java.util.UUID

/**
 * One node of a screen's UI tree: its [trait] says what it is, [labelExposed] is the name the user
 * gave it, and [children] are the nodes inside it, in order.
 */
@Serializable
class ComposeNode(
    val id: String = UUID.randomUUID().toString(),
    var labelExposed: String = "",
    @Serializable(with = MutableStateSerializer::class)
    val trait: MutableState<ComposeTrait> = mutableStateOf(EmptyTrait),
    val children: MutableList<ComposeNode> = mutableListOf(),
)
