/*
 * Applies one environment edit to a project and then saves it. The block matches on the
 * EnvironmentRequest variant, changes the project's environmentHolder in place, then passes the
 * same project to UpdateProjectUseCase and reads only the first value its flow emits. A missing
 * environment or variable throws before any change and before the save, so a rejected request is
 * never persisted. A failed save throws only after the in-memory change has already been made.
 */
package io.zaltabex.domain.environments.usecases

import io.zaltabex.domain.Resource
import io.zaltabex.domain.UseCaseInOut
import io.zaltabex.domain.environments.model.EnvironmentRequest
import io.zaltabex.domain.environments.model.EnvironmentResult
import io.zaltabex.domain.model.project.environment.Environment
import io.zaltabex.domain.model.project.environment.EnvironmentVariable
import io.zaltabex.domain.project.UpdateProjectUseCase
import io.zaltabex.domain.project.model.UpdateProjectRequest
import kotlin.uuid.Uuid
import kotlinx.coroutines.flow.first

class EnvironmentsUseCase(
    private val updateProject: UpdateProjectUseCase,
) : UseCaseInOut<EnvironmentRequest, EnvironmentResult>() {

    override val block: suspend (EnvironmentRequest) -> EnvironmentResult = { input ->
        val holder = input.project.environmentHolder
        val result: EnvironmentResult = when (input) {
            is EnvironmentRequest.SetActive -> {
                // The id is checked before assigning, so activeEnvironmentId can only be set to an
                // environment that is in the list.
                if (holder.environments.none { it.id == input.environmentId }) {
                    throw IllegalArgumentException("Environment not found: ${input.environmentId}")
                }
                holder.activeEnvironmentId.value = input.environmentId
                EnvironmentResult.Done
            }
            is EnvironmentRequest.Add -> {
                // Each added environment gets a fresh random id and the same default name; it is
                // returned to the caller but not made active.
                val env = Environment(id = Uuid.random().toString(), name = "New Environment")
                holder.environments.add(env)
                EnvironmentResult.Added(env)
            }
            is EnvironmentRequest.Rename -> {
                val idx = holder.environments.indexOfFirst { it.id == input.id }
                if (idx < 0) throw IllegalArgumentException("Environment not found: ${input.id}")
                // The list slot is reassigned with a renamed copy rather than the existing element
                // being mutated.
                holder.environments[idx] = holder.environments[idx].copy(name = input.name)
                EnvironmentResult.Done
            }
            is EnvironmentRequest.AddVariable -> {
                val idx = holder.environments.indexOfFirst { it.id == input.environmentId }
                if (idx < 0) throw IllegalArgumentException("Environment not found: ${input.environmentId}")
                holder.environments[idx].variables.add(EnvironmentVariable())
                EnvironmentResult.Done
            }
            is EnvironmentRequest.UpdateVariable -> {
                val envIdx = holder.environments.indexOfFirst { it.id == input.environmentId }
                if (envIdx < 0) throw IllegalArgumentException("Environment not found: ${input.environmentId}")
                val varIdx = holder.environments[envIdx].variables.indexOfFirst { it.id == input.variable.id }
                if (varIdx < 0) throw IllegalArgumentException("Variable not found: ${input.variable.id}")
                // The request's variable replaces the stored one whole, matched by its id.
                holder.environments[envIdx].variables[varIdx] = input.variable
                EnvironmentResult.Done
            }
            is EnvironmentRequest.DeleteVariable -> {
                val idx = holder.environments.indexOfFirst { it.id == input.environmentId }
                if (idx < 0) throw IllegalArgumentException("Environment not found: ${input.environmentId}")
                // Unlike UpdateVariable, an unknown variable id is not an error here; removeAll
                // simply removes nothing.
                holder.environments[idx].variables.removeAll { it.id == input.variableId }
                EnvironmentResult.Done
            }
            is EnvironmentRequest.Delete -> {
                // The size check runs first, so with a single environment even an unknown id fails
                // with IllegalStateException, not IllegalArgumentException.
                if (holder.environments.size <= 1) throw IllegalStateException("Cannot delete the last environment")
                if (holder.environments.none { it.id == input.id }) throw IllegalArgumentException("Environment not found: ${input.id}")
                holder.environments.removeAll { it.id == input.id }
                if (holder.activeEnvironmentId.value == input.id) {
                    // If the deleted environment was active, the first remaining one becomes
                    // active; for example, deleting active A from [A, B] makes B active.
                    holder.activeEnvironmentId.value = holder.environments.first().id
                }
                EnvironmentResult.Done
            }
        }
        // Persist the modified project; a failed save is rethrown to the caller.
        val saveResult = updateProject(UpdateProjectRequest(input.project)).first()
        if (saveResult is Resource.Error) throw saveResult.exception
        result
    }
}
