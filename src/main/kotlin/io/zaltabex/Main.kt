/*
 * Starts dependency injection with every feature module plus the core bindings, then opens one
 * desktop window whose light or dark look follows the stored theme setting. The window keeps two
 * composable slots for the left and right ends of a 40 dp title row. ZaltaBexApp fills those slots
 * through the two callbacks it receives, and each new value recomposes the row. The theme and the
 * window scope are provided around the whole tree, so every screen below can reach them.
 */
package io.zaltabex

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState
import androidx.navigation.compose.rememberNavController
import io.zaltabex.analytics.Analytics
import io.zaltabex.analytics.LogAnalytics
import io.zaltabex.data.settings.repository.SettingsRepositoryImpl
import io.zaltabex.di.AppModule
import io.zaltabex.di.TopModule
import io.zaltabex.domain.model.settings.ComposeBuilderSettings
import io.zaltabex.domain.model.settings.DarkThemeSetting
import io.zaltabex.presentation.app.view.ZaltaBexApp
import io.zaltabex.presentation.top.view.ProvideTopScreenTheme
import io.zaltabex.presentation.top.view.SyncNativeTitleBarDarkMode
import io.zaltabex.ui.window.frame.LocalFrameWindowScope
import org.koin.core.context.startKoin
import org.koin.dsl.module

/** The feature modules that main() loads into Koin. */
val appModules: List<AppModule> = listOf(TopModule, io.zaltabex.di.StringEditorModule, io.zaltabex.di.AssetEditorModule, io.zaltabex.network.di.NetworkModule, io.zaltabex.di.GitManagerModule, io.zaltabex.di.CollaborationModule, io.zaltabex.di.MobileDeploymentModule, io.zaltabex.di.SettingsModule, io.zaltabex.di.DataTypeEditorModule, io.zaltabex.di.AppStateEditorModule, io.zaltabex.di.ApiEditorModule, io.zaltabex.di.FirestoreEditorModule, io.zaltabex.di.UiBuilderModule)

/** Bindings of the core that no feature module makes. */
val coreModule = module {
    // The object itself is the binding, so every injection of Analytics receives the same
    // LogAnalytics.
    single<Analytics> { LogAnalytics }
}

fun main() {
    // Koin has to be running before application() composes anything that resolves a dependency.
    // Each AppModule contributes a list of Koin modules, and these are flattened into one list
    // with coreModule added last.
    startKoin { modules(appModules.flatMap { it.modules } + coreModule) }
    application {
        Window(
            onCloseRequest = ::exitApplication,
            title = "ZaltaBex",
            state = rememberWindowState(width = 1280.dp, height = 820.dp),
        ) {
            // Both title slots start as empty composables, so the row stays blank until the app
            // sets them. Because they are state, assigning a new value recomposes the row.
            var titleLeft by remember { mutableStateOf<@Composable () -> Unit>({}) }
            var titleRight by remember { mutableStateOf<@Composable () -> Unit>({}) }
            // remember keeps one settings Flow across recompositions. Until that Flow first emits,
            // the theme is taken from a default ComposeBuilderSettings.
            val settings by remember { SettingsRepositoryImpl.getInstance().getSettings() }
                .collectAsState(ComposeBuilderSettings())
            val isDark = when (settings.composeBuilderDarkThemeSetting) {
                DarkThemeSetting.System -> isSystemInDarkTheme()
                DarkThemeSetting.Light -> false
                DarkThemeSetting.Dark -> true
            }
            // Gives every descendant access to this window's scope through LocalFrameWindowScope.
            CompositionLocalProvider(LocalFrameWindowScope provides this) {
                SyncNativeTitleBarDarkMode(isDark)
                ProvideTopScreenTheme(isDark) {
                    Surface {
                        Column {
                            Row(
                                modifier = Modifier.fillMaxWidth().height(40.dp).padding(horizontal = 12.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                titleLeft()
                                // The weighted spacer takes all the free width, which pushes the
                                // right slot to the end of the row.
                                Spacer(Modifier.weight(1f))
                                titleRight()
                            }
                            // The setter lambdas are remembered, so ZaltaBexApp receives the same
                            // callback objects on every recomposition instead of new ones.
                            ZaltaBexApp(
                                navController = rememberNavController(),
                                onTitleBarRightContentSet = remember { { content -> titleRight = content } },
                                onTitleBarLeftContentSet = remember { { content -> titleLeft = content } },
                            )
                        }
                    }
                }
            }
        }
    }
}
