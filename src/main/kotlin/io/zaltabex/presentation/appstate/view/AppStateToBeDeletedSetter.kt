/*
 * Adapts the shared deletion holder into an (AppState) -> Unit callback; each call forwards the
 * holder and the passed state to appStateDetailContentLambda5.
 */
package io.zaltabex.presentation.appstate.view

import androidx.compose.runtime.MutableState
import io.zaltabex.domain.model.state.AppState

internal class AppStateToBeDeletedSetter(
    private val appStateToBeDeleted: MutableState<AppState<*>?>,
) : (AppState<*>) -> Unit {
    override fun invoke(it: AppState<*>) {
        appStateDetailContentLambda5(appStateToBeDeleted, it)
    }
}
