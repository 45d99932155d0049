/*
 * Binds a delete callback to one variable, giving a no-argument function that deletes that
 * variable by its id.
 */
package io.zaltabex.presentation.environments.view.pages

import io.zaltabex.domain.model.project.environment.EnvironmentVariable

internal class DeleteVariableAction(
    private val onDeleteVariable: (String) -> Unit,
    private val variable: EnvironmentVariable,
) : () -> Unit {
    override fun invoke() {
        // Only the id is passed on, not the variable object.
        onDeleteVariable(variable.id)
    }
}
