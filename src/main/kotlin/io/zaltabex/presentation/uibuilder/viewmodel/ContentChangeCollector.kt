/*
 * Feeds remote content change events from a flow into the view model, applying each event to the
 * view model's project before notifying it.
 */
package io.zaltabex.presentation.uibuilder.viewmodel

import io.zaltabex.domain.contentsync.model.ContentChangeEvent
import io.zaltabex.domain.uibuilder.usecases.RemoteContentApplier

import kotlinx.coroutines.flow.FlowCollector

/** Applies each incoming remote content change to the view model's project. */
internal class ContentChangeCollector(
  private val viewModel: UiBuilderViewModel,
) : FlowCollector<ContentChangeEvent> {
  override suspend fun emit(value: ContentChangeEvent) {
    RemoteContentApplier.applyRemoteContentChange(viewModel.project, value)
    // Runs after the change is applied, so a throwing apply call skips this notification for that
    // event.
    viewModel.onRemoteContentApplied()
  }
}
