/*
 * Hosts the app's navigation graph, built from the login and app sub-graphs and starting at Login,
 * and forwards each view-model effect to EffectNavigator on the same controller.
 */
package io.zaltabex.presentation.app.view

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import io.zaltabex.domain.model.AppRoute
import io.zaltabex.presentation.app.viewmodel.ZaltaBexAppViewModel
import io.zaltabex.presentation.dashboard.view.appNavGraph
import io.zaltabex.presentation.login.view.authNavGraph

@Composable
fun ComposeBuilderNavHost(
    navController: NavHostController,
    appViewModel: ZaltaBexAppViewModel,
    onTitleBarRightContentSet: (@Composable () -> Unit) -> Unit = {},
    onTitleBarLeftContentSet: (@Composable () -> Unit) -> Unit = {},
) {
    // Keyed on the view model and both setters, so a new builder is made only when one of them
    // changes.
    val graph = remember<NavGraphBuilder.() -> Unit>(appViewModel, onTitleBarRightContentSet, onTitleBarLeftContentSet) {
        { authNavGraph(appViewModel, onTitleBarRightContentSet, onTitleBarLeftContentSet); appNavGraph(appViewModel, onTitleBarRightContentSet, onTitleBarLeftContentSet) }
    }
    NavHost(
        navController = navController,
        startDestination = AppRoute.Login,
        builder = graph,
    )
    // Restarts collection when a different view model is passed and stops when this leaves
    // composition.
    LaunchedEffect(appViewModel) {
        appViewModel.effect.collect(EffectNavigator(navController))
    }
}
