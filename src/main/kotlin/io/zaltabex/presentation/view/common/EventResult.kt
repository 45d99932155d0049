package io.zaltabex.presentation.view.common

/**
 * What an editor operation on the project reports back: no [errorMessages] means it succeeded.
 */
class EventResult(
    val errorMessages: MutableList<String> = mutableListOf(),
) {
    /** What the operation reports on success, if anything. */
    var result: String? = null
}
