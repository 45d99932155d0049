/*
 * Lists the action categories; each constant carries a label string identical to its own name.
 */
package io.zaltabex.presentation.inspector.action.view

internal enum class ActionCategory(val label: String) {
    Navigation("Navigation"),
    State("State"),
    Data("Data"),
    UI("UI"),
    Auth("Auth"),
    Animation("Animation"),
}
