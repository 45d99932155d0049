/*
 * Models each kind of change to a project's environments or their variables as one subtype of a
 * sealed class, so a `when` over a request can cover every case without an else branch.
 */
package io.zaltabex.domain.environments.model

import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.environment.EnvironmentVariable

sealed class EnvironmentRequest {

    /**
     * Every request names the Project it applies to; the subtypes add only ids, a name or a
     * variable.
     */
    abstract val project: Project

    data class SetActive(
        override val project: Project,
        val environmentId: String,
    ) : EnvironmentRequest()

    data class Add(
        override val project: Project,
    ) : EnvironmentRequest()

    data class Rename(
        override val project: Project,
        val id: String,
        val name: String,
    ) : EnvironmentRequest()

    data class Delete(
        override val project: Project,
        val id: String,
    ) : EnvironmentRequest()

    data class AddVariable(
        override val project: Project,
        val environmentId: String,
    ) : EnvironmentRequest()


    /**
     * Holds the whole EnvironmentVariable, not just a variable id as DeleteVariable does.
     */
    data class UpdateVariable(
        override val project: Project,
        val environmentId: String,
        val variable: EnvironmentVariable,
    ) : EnvironmentRequest()

    data class DeleteVariable(
        override val project: Project,
        val environmentId: String,
        val variableId: String
    ) : EnvironmentRequest()
}
