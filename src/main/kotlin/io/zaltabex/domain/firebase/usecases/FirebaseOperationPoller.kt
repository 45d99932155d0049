package io.zaltabex.domain.firebase.usecases

import io.zaltabex.domain.firebase.interfaces.FirebaseRepository
import io.zaltabex.network.domain.HttpException
import io.zaltabex.network.domain.withRetry
import kotlinx.coroutines.delay

// ----- Shared polling utility -----

/**
 * Poll a long-running GCP operation until it is done.
 * Polls every 3 s up to [maxAttempts] times.
 */
internal suspend fun waitForOperation(
    operationName: String,
    repository: FirebaseRepository,
    maxAttempts: Int = 20,
) {
    // This operation name is returned without any poll.
    if (operationName == "operations/noop") return
    repeat(maxAttempts) { attempt ->
        val op = repository.pollOperation(operationName)
        // The error is checked before done, so a finished operation that reports an error still
        // throws.
        op.error?.let { throw Exception(it.message) }
        if (op.done) return
        delay(3_000)
        // Checked after the delay, so the last attempt also waits. With 20 attempts that is about
        // 60 s before timing out.
        if (attempt == maxAttempts - 1) throw Exception("Operation timed out after $maxAttempts attempts")
    }
}

/** Runs [block], retrying when it fails with HTTP 429 (rate limit). */
internal suspend fun <T> withRateLimitRetry(maxRetries: Int = 3, block: suspend () -> T): T =
    withRetry(
        maxRetries = maxRetries,
        retryOn = { it is HttpException && it.code == 429 },
        initialDelayMs = 65_000L,
        block = block,
    )
