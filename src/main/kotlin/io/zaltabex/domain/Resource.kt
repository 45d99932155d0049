package io.zaltabex.domain

/**
 * Result of a use case: exactly [Success] or [Error], so `when` over it needs no else branch.
 */
sealed class Resource<out T> {
    data class Success<out T>(val data: T) : Resource<T>()
    data class Error(val exception: Exception) : Resource<Nothing>()
}
