package io.zaltabex.domain.ai.model

import kotlin.time.Clock
import kotlin.time.ExperimentalTime
import kotlin.time.Instant

/** Who wrote a chat message. */
enum class MessageOwner { Ai, User }

/** A plain message, a report of tool calls, or a tool call that failed. */
enum class MessageType { Regular, ToolCall, ToolCallError }

/** One message of the AI chat; [toolName] names the tools a [MessageType.ToolCall] message ran. */
@OptIn(ExperimentalTime::class)
data class MessageModel(
    val owner: MessageOwner,
    val message: String,
    val isError: Boolean = false,
    val timestamp: Instant = Clock.System.now(),
    val messageType: MessageType = MessageType.Regular,
    val toolName: String? = null,
)
