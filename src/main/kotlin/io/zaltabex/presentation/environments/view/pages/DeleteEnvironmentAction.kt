/*
 * Binds a delete callback to one environment, giving a no-argument action that passes only the
 * environment's id.
 */
package io.zaltabex.presentation.environments.view.pages

import io.zaltabex.domain.model.project.environment.Environment

/**
 * Clase para eliminar environment.
 */
internal class DeleteEnvironmentAction(
    private val onDelete: (String) -> Unit,
    private val env: Environment
) : () -> Unit {
    override fun invoke() {
        onDelete(env.id)
    }
}
