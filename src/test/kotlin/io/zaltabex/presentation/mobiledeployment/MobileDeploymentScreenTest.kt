package io.zaltabex.presentation.mobiledeployment

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import io.zaltabex.TestEnv
import io.zaltabex.domain.model.project.Project
import io.zaltabex.presentation.mobiledeployment.view.MobileDeploymentScreen
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals

@OptIn(ExperimentalTestApi::class)
class MobileDeploymentScreenTest {
    @BeforeTest
    fun setUp() = TestEnv.start()

    @Test
    fun tabsShowEachStoreAndTrackChoiceAsksToSave() = runComposeUiTest {
        val project = Project(name = "Tienda", packageName = "com.example.tienda")
        val owner = object : ViewModelStoreOwner { override val viewModelStore = ViewModelStore() }
        var saves = 0
        setContent {
            CompositionLocalProvider(LocalViewModelStoreOwner provides owner) {
                MobileDeploymentScreen(project = project, currentUserId = "u1", onEvent = { saves++ })
            }
        }

        onNodeWithText("Deploy to Google Play").assertExists()
        onNodeWithText("Key alias: com.example.tienda").assertExists()
        onNodeWithText("Production").performClick()
        waitUntil(timeoutMillis = 5_000) { saves == 1 }
        assertEquals("production", project.deploymentConfigHolder.config.android.track)

        onNodeWithText("iOS").performClick()
        onNodeWithText("Submit to App Store").assertExists()
        onNodeWithText("Team ID").assertExists()
        onNodeWithText("Deploy to Google Play").assertDoesNotExist()
    }
}
