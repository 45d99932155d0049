package io.zaltabex.presentation.uibuilder.viewmodel

import io.zaltabex.domain.Resource

/**
 * Accepts any Resource outcome, success or failure, and does nothing with it.
 */
internal class SaveProjectResultHandler : suspend (Resource<Unit>) -> Unit {
  override suspend fun invoke(result: Resource<Unit>) {
    // The save result is ignored.
  }
}
