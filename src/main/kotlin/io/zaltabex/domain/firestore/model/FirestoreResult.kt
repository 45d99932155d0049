package io.zaltabex.domain.firestore.model

/**
 * Generic result container for Firestore integration operations.
 *
 * Usage example:
 * ```
 * val result: FirestoreResult<Unit> = FirestoreResult.Success(Unit)
 * ```
 */
sealed class FirestoreResult<out T> {

    /** Successful operation carrying a payload [data]. */
    data class Success<out T>(val data: T) : FirestoreResult<T>()

    /**
     * Failed operation with a [message] and an optional [code].
     */
    data class Failure(
        val message: String,
        val code: Int? = null,
    ) : FirestoreResult<Nothing>()
}
