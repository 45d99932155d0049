package io.zaltabex.presentation.git.viewmodel

import io.zaltabex.domain.Resource
import io.zaltabex.domain.git.model.OpenRepoResult

// ── Helpers privados ──────────────────────────────────────────────────────────

private fun GitManagerViewModel.onRefreshStatus(result: Resource<OpenRepoResult>) {
    // El resultado se ignora
}
