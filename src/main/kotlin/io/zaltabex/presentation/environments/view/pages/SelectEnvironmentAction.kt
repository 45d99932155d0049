/*
 * Binds a selection callback to one environment, giving a no-argument action that selects it by
 * id.
 */
package io.zaltabex.presentation.environments.view.pages

import io.zaltabex.domain.model.project.environment.Environment

/**
 * Clase para seleccionar environment.
 */
internal class SelectEnvironmentAction(
    private val onSelect: (String) -> Unit,
    private val env: Environment
) : () -> Unit {
    override fun invoke() {
        onSelect(env.id)
    }
}
