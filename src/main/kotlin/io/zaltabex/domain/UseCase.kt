package io.zaltabex.domain

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Runs [block] once and emits its value as [Resource.Success], or any exception it throws as
 * [Resource.Error]. Cancellation is passed on, not turned into an error.
 */
internal fun <O> resourceFlow(block: suspend () -> O): Flow<Resource<O>> = flow {
    val result = try {
        Resource.Success(block())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Resource.Error(e)
    }
    emit(result)
}

abstract class UseCase {
    abstract val block: suspend () -> Unit

    operator fun invoke(): Flow<Resource<Unit>> = resourceFlow { block() }
}

abstract class UseCaseIn<I> {
    abstract val block: suspend (I) -> Unit

    operator fun invoke(parameters: I): Flow<Resource<Unit>> = resourceFlow { block(parameters) }
}

abstract class UseCaseOut<O> {
    abstract val block: suspend () -> O

    operator fun invoke(): Flow<Resource<O>> = resourceFlow { block() }
}

abstract class UseCaseInOut<I, O> {
    abstract val block: suspend (I) -> O

    operator fun invoke(parameters: I): Flow<Resource<O>> = resourceFlow { block(parameters) }
}
