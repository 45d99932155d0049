/*
 * Outcome of an environment request: Added holds an Environment, while Done carries no data.
 */
package io.zaltabex.domain.environments.model

import io.zaltabex.domain.model.project.environment.Environment

sealed class EnvironmentResult {

    data class Added(val environment: Environment) : EnvironmentResult()

    data object Done : EnvironmentResult()
}
