/*
 * Turns each app effect into one navigation call, implementing FlowCollector so the effect flow
 * can be collected straight into it.
 */
package io.zaltabex.presentation.app.view

import androidx.navigation.NavHostController
import io.zaltabex.domain.model.AppRoute
import io.zaltabex.presentation.app.viewmodel.ZaltaBexAppContract
import kotlinx.coroutines.flow.FlowCollector

internal class EffectNavigator(
    private val navController: NavHostController
) : FlowCollector<ZaltaBexAppContract.Effect> {
    override suspend fun emit(value: ZaltaBexAppContract.Effect) {
        when (value) {
            ZaltaBexAppContract.Effect.NavigateToLogin -> {
                // Afterwards Login is the only entry, so back from it leaves the host instead of
                // reaching an earlier screen.
                navController.navigate(AppRoute.Login) {
                    // Clear the whole back stack
                    popUpTo(navController.graph.id) { inclusive = true }
                }
            }
            ZaltaBexAppContract.Effect.NavigateToDashboard -> {
                navController.navigate(AppRoute.Dashboard) {
                    // Drops Login from the stack, so back from Dashboard does not return to it.
                    popUpTo<AppRoute.Login> { inclusive = true }
                }
            }
        }
    }
}
