package io.zaltabex.ai.openrouter.tools

/** How running a tool call on the project went; sent back to the model with the call. */
enum class ToolExecutionStatus {
    Success,
    Error,
}
