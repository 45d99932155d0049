/*
 * Registers the Dashboard destination on a navigation graph, supplying the app view model's
 * current auth user to the screen's composition and turning its request to go to login into a
 * log-out event. The title-bar content setters pass straight through to DashboardScreen and
 * default to doing nothing.
 */
package io.zaltabex.presentation.dashboard.view

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import io.zaltabex.domain.model.AppRoute
import io.zaltabex.platform.auth.ProvideKMAuthUser
import io.zaltabex.presentation.app.viewmodel.ZaltaBexAppContract
import io.zaltabex.presentation.app.viewmodel.ZaltaBexAppViewModel

fun NavGraphBuilder.appNavGraph(
    appViewModel: ZaltaBexAppViewModel,
    onTitleBarRightContentSet: (@Composable () -> Unit) -> Unit = {},
    onTitleBarLeftContentSet: (@Composable () -> Unit) -> Unit = {},
) {
    composable<AppRoute.Dashboard> {
        // State is collected inside the destination, so the screen recomposes whenever the view
        // model publishes a new auth user.
        val appState by appViewModel.state.collectAsState()
        ProvideKMAuthUser(authUser = appState.authUser) {
            DashboardScreen(
                onNavigateToLogin = {
                    appViewModel.setEvent(ZaltaBexAppContract.Event.OnLogOut)
                },
                onTitleBarRightContentSet = onTitleBarRightContentSet,
                onTitleBarLeftContentSet = onTitleBarLeftContentSet,
            )
        }
    }
}
