package io.zaltabex.presentation.mvi

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

interface BaseState {
    val isLoading: Boolean
    val exception: Exception?
}

interface UIEvent

interface UIEffect

/**
 * Base of every screen's view model: events go in through [setEvent], the screen reads [state],
 * and one-off [effect]s are buffered until a collector takes them.
 */
abstract class MviViewModel<E : UIEvent, S : BaseState, F : UIEffect> : ViewModel() {
    private val initialState: S by lazy { createInitialState() }

    private val _state by lazy { MutableStateFlow(initialState) }
    val state: StateFlow<S> by lazy { _state.asStateFlow() }

    val currentState: S get() = state.value

    private val _effect = Channel<F>(Channel.BUFFERED)
    val effect: Flow<F> = _effect.receiveAsFlow()

    abstract fun createInitialState(): S

    abstract fun handleEvent(event: E)

    fun setEvent(event: E) = handleEvent(event)

    fun setState(reduce: S.(S) -> S) {
        _state.update { it.reduce(it) }
    }

    fun setEffect(builder: () -> F) {
        _effect.trySend(builder())
    }

    fun launch(block: suspend CoroutineScope.() -> Unit): Job = viewModelScope.launch(block = block)

    /** Collects [flow] in a new coroutine of the view model's scope. */
    fun <T> collect(flow: Flow<T>, block: suspend (T) -> Unit): Job = viewModelScope.collect(flow, block)

    /** Inside [launch], collects [flow] in a child coroutine, so cancelling the launched job stops it. */
    fun <T> CoroutineScope.collect(flow: Flow<T>, block: suspend (T) -> Unit): Job =
        launch { flow.collect { block(it) } }
}
