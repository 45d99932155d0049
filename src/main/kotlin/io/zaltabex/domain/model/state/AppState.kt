package io.zaltabex.domain.model.state

import io.zaltabex.domain.model.datatype.DataTypeDefaultValue
import kotlinx.serialization.Serializable
import java.util.UUID

/** A state that the app's screens can read. */
interface ReadableState {
    val id: String
    val name: String
}

/**
 * A state the whole app shares, kept while the app runs. [T] is the type of its value, and
 * [defaultValue] the value it starts with.
 */
@Serializable
sealed interface AppState<T> : ReadableState {
    val defaultValue: T

    /** This state under another name. */
    fun rename(name: String): AppState<T>

    @Serializable
    data class StringAppState(
        override val id: String = UUID.randomUUID().toString(),
        override val name: String,
        override val defaultValue: String = "",
    ) : AppState<String> {
        override fun rename(name: String) = copy(name = name)
    }

    @Serializable
    data class IntAppState(
        override val id: String = UUID.randomUUID().toString(),
        override val name: String,
        override val defaultValue: Int = 0,
    ) : AppState<Int> {
        override fun rename(name: String) = copy(name = name)
    }

    @Serializable
    data class FloatAppState(
        override val id: String = UUID.randomUUID().toString(),
        override val name: String,
        override val defaultValue: Float = 0f,
    ) : AppState<Float> {
        override fun rename(name: String) = copy(name = name)
    }

    @Serializable
    data class BooleanAppState(
        override val id: String = UUID.randomUUID().toString(),
        override val name: String,
        override val defaultValue: Boolean = false,
    ) : AppState<Boolean> {
        override fun rename(name: String) = copy(name = name)
    }

    /** A list of values of the project's data type [dataTypeId], starting with [defaultValue]. */
    @Serializable
    data class CustomDataTypeListAppState(
        override val id: String = UUID.randomUUID().toString(),
        override val name: String,
        val dataTypeId: String,
        override val defaultValue: List<DataTypeDefaultValue> = emptyList(),
    ) : AppState<List<DataTypeDefaultValue>> {
        override fun rename(name: String) = copy(name = name)
    }
}

/** The project's app states, in the order they were added. */
@Serializable
class AppStateHolder(val appStates: MutableList<AppState<*>> = mutableListOf())
