package io.zaltabex.presentation.ai.viewmodel

import kotlinx.coroutines.CoroutineScope

/**
 * Has no body, so awaiting it returns at once and leaves the scope untouched.
 */
internal suspend fun CoroutineScope.aiAssistantViewModelBlock() {
}
