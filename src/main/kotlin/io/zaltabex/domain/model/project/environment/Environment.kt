package io.zaltabex.domain.model.project.environment

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import io.zaltabex.json.MutableStateSerializer
import io.zaltabex.json.StateListSerializer
import io.zaltabex.override.mutableStateListEqualsOverrideOf
import kotlinx.serialization.Serializable
import java.util.UUID

/** One variable of an environment: [key] = [value]. */
@Serializable
data class EnvironmentVariable(
    val id: String = UUID.randomUUID().toString(),
    val key: String = "",
    val value: String = "",
)

/** A named set of variables the generated app can be built with; what reads [variables] follows their changes. */
@Serializable
data class Environment(
    val id: String = UUID.randomUUID().toString(),
    val name: String = "",
    @Serializable(with = StateListSerializer::class)
    val variables: MutableList<EnvironmentVariable> = mutableStateListEqualsOverrideOf(),
)

/**
 * The project's environments, never empty (a new project has one named "Default"), and the id of
 * the active one.
 */
@Serializable
class EnvironmentHolder(
    @Serializable(with = StateListSerializer::class)
    val environments: MutableList<Environment> = mutableStateListOf(Environment(name = "Default")),
    @Serializable(with = MutableStateSerializer::class)
    val activeEnvironmentId: MutableState<String> = mutableStateOf(environments.first().id),
)
