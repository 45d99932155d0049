package io.zaltabex.domain.ai.interfaces

import io.zaltabex.ai.openrouter.tools.ToolArgs
import io.zaltabex.domain.ai.model.CreateScreenResponse
import io.zaltabex.domain.ai.model.ProjectContext
import io.zaltabex.domain.ai.model.ToolResponse

/**
 * The AI assistant's calls to the LLM service. [kmAuthUser] is the signed-in user's access token.
 * A call the service can't be reached for throws; an answer that is an error comes back as the
 * result's error form.
 */
interface ILlmRepository {
    /** Generates one screen from [promptString]; a reply that is no readable screen YAML is an Error. */
    suspend fun createScreen(
        kmAuthUser: String,
        promptString: String,
        retryCount: Int,
        requestId: String? = null,
        screenName: String? = null,
        projectContext: ProjectContext? = null,
    ): CreateScreenResponse

    /** Asks for the tool calls that carry out [promptString] on the project described by [projectContext]. */
    suspend fun handleToolRequest(
        kmAuthUser: String,
        promptString: String,
        projectContext: String,
        previousToolArgs: List<ToolArgs>,
        retryCount: Int,
    ): ToolResponse

    /** One pass of preparing a new app's data types, states, strings and APIs. */
    suspend fun prepareArchitecture(
        kmAuthUser: String,
        promptString: String,
        projectContext: ProjectContext?,
        previousToolArgs: List<ToolArgs>,
        retryCount: Int,
    ): ToolResponse

    /** Asks which screens the app described by [promptString] needs, one prompt per screen. */
    suspend fun createScreenPrompts(
        kmAuthUser: String,
        promptString: String,
    ): ToolResponse
}
