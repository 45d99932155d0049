/*
 * Pairs a readable state with its holder type, serving as the node payload of the state tree.
 */
package io.zaltabex.presentation.inspector.action.view

import io.zaltabex.domain.model.state.ReadableState
import io.zaltabex.domain.model.state.StateHolderType

internal data class StateTreeData(
    val stateHolderType: StateHolderType,
    val state: ReadableState
)
