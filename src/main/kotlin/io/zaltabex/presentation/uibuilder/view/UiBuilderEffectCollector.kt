/*
 * Collects UI builder effects from a flow and turns each ShowMessage effect into a snackbar
 * request through the supplied suspend callback.
 */
package io.zaltabex.presentation.uibuilder.view

import io.zaltabex.presentation.uibuilder.viewmodel.UiBuilderContract
import kotlinx.coroutines.flow.FlowCollector

internal class UiBuilderEffectCollector(
    private val onShowSnackbar: suspend (String, String?) -> Boolean,
) : FlowCollector<UiBuilderContract.Effect> {
    override suspend fun emit(effect: UiBuilderContract.Effect) {
        when (effect) {
            is UiBuilderContract.Effect.ShowMessage -> {
                // Suspends until the callback returns, and its Boolean result is discarded.
                onShowSnackbar(
                    effect.text,
                    effect.action,
                )
            }
        }
    }
}
