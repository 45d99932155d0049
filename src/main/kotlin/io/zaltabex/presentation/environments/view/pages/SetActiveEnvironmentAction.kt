/*
 * Binds a set-active callback to one environment, giving a no-argument action that passes its id
 * to that callback.
 */
package io.zaltabex.presentation.environments.view.pages

import io.zaltabex.domain.model.project.environment.Environment

/**
 * Clase para establecer environment como activo.
 */
internal class SetActiveEnvironmentAction(
    private val onSetActive: (String) -> Unit,
    private val env: Environment
) : () -> Unit {
    override fun invoke() {
        onSetActive(env.id)
    }
}
