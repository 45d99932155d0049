package io.zaltabex.domain.model

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.navigation.NavHostController

/** The nav controller of the project editor's editors, for screens below it that switch editor. */
val LocalNavController = staticCompositionLocalOf<NavHostController?> { null }

@Composable
fun ProvideNavController(navController: NavHostController, content: @Composable () -> Unit) {
    CompositionLocalProvider(LocalNavController provides navController, content = content)
}
