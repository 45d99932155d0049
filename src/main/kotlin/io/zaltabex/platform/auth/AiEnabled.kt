package io.zaltabex.platform.auth

import io.zaltabex.platform.getEnvVar

/**
 * Whether the editor offers its AI features (the chat dialog and its Ctrl/Cmd+K shortcut): on unless
 * the system property `zaltabex.ai.enabled` or the environment variable ZALTABEX_AI_ENABLED is "false".
 */
fun isAiEnabled(): Boolean =
    (System.getProperty("zaltabex.ai.enabled") ?: getEnvVar("ZALTABEX_AI_ENABLED"))?.let { !it.equals("false", ignoreCase = true) } ?: true
