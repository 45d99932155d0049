package io.zaltabex.presentation.uibuilder.viewmodel

import io.zaltabex.domain.presence.model.RemoteCursor

import kotlinx.coroutines.flow.FlowCollector

/** Stores the latest list of remote cursors in the UI state. */
internal class PresenceCollector(
  private val viewModel: UiBuilderViewModel,
) : FlowCollector<List<RemoteCursor>> {
  override suspend fun emit(value: List<RemoteCursor>) {
    // Each emission replaces the whole cursor list; earlier entries are not merged.
    viewModel.setState {
      copy(remoteCursors = value)
    }
  }
}
