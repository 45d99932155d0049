package io.zaltabex.network.domain

import kotlinx.coroutines.delay

/**
 * Runs [block]; when it throws an exception that [retryOn] accepts, waits and runs it again, up to
 * [maxRetries] more times. The wait starts at [initialDelayMs] and doubles each time.
 */
suspend fun <T> withRetry(
    maxRetries: Int,
    retryOn: (Throwable) -> Boolean,
    initialDelayMs: Long,
    block: suspend () -> T,
): T {
    var wait = initialDelayMs
    repeat(maxRetries) {
        try {
            return block()
        } catch (e: Exception) {
            if (!retryOn(e)) throw e
        }
        delay(wait)
        wait *= 2
    }
    return block()
}
