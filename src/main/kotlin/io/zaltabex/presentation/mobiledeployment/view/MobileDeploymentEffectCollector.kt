/*
 * Turns view-model effects into view actions: a SaveProject effect calls the onSaveProject
 * callback, and a ShowMessage effect is accepted but does nothing.
 */
package io.zaltabex.presentation.mobiledeployment.view

import io.zaltabex.presentation.mobiledeployment.viewmodel.MobileDeploymentContract.Effect
import kotlinx.coroutines.flow.FlowCollector

internal class MobileDeploymentEffectCollector(
    private val onSaveProject: () -> Unit,
) : FlowCollector<Effect> {

    override suspend fun emit(value: Effect) {
        when (value) {
            is Effect.SaveProject -> onSaveProject()
            is Effect.ShowMessage -> Unit
        }
    }
}
