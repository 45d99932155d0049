package io.zaltabex.domain.model.state

import kotlinx.serialization.Serializable

/** Where a state lives: the whole app, or one screen ([screenId]). */
@Serializable
sealed interface StateHolderType {
    @Serializable
    data object Global : StateHolderType

    @Serializable
    data class Screen(val screenId: String) : StateHolderType
}
