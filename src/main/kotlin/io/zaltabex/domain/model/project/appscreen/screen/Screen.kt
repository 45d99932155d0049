package io.zaltabex.domain.model.project.appscreen.screen

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import io.zaltabex.domain.model.parameter.ColumnTrait
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNode
import io.zaltabex.json.MutableStateSerializer
import kotlinx.serialization.Serializable
import java.util.UUID

/**
 * One screen of a project: its [rootNode] holds the UI tree; [title] shows in the app bar, [label] in
 * the navigation, [isDefault] marks the start screen and [isSelected] the one open in the builder.
 */
@Serializable
data class Screen(
    val id: String = UUID.randomUUID().toString(),
    val name: String,
    @Serializable(with = MutableStateSerializer::class)
    val rootNode: MutableState<ComposeNode> = mutableStateOf(ComposeNode.of(ColumnTrait())),
    @Serializable(with = MutableStateSerializer::class)
    val title: MutableState<String> = mutableStateOf(name),
    @Serializable(with = MutableStateSerializer::class)
    val label: MutableState<String> = mutableStateOf(name),
    @Serializable(with = MutableStateSerializer::class)
    val isDefault: MutableState<Boolean> = mutableStateOf(false),
    @Serializable(with = MutableStateSerializer::class)
    val isSelected: MutableState<Boolean> = mutableStateOf(false),
    @Serializable(with = MutableStateSerializer::class)
    val showOnNavigation: MutableState<Boolean> = mutableStateOf(true),
) {
    init {
        rootNode.value.updateChildParentRelationships()
    }

    /** A copy with a new id, [newName], and a new copy of the UI tree (for duplicate). */
    fun duplicate(newName: String): Screen = Screen(
        name = newName,
        rootNode = mutableStateOf(rootNode.value.copyWithNewIds()),
        showOnNavigation = mutableStateOf(showOnNavigation.value),
    )
}
