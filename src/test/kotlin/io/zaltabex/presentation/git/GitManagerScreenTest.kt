package io.zaltabex.presentation.git

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import io.zaltabex.TestEnv
import io.zaltabex.domain.model.project.Project
import io.zaltabex.presentation.git.view.GitManagerScreen
import java.nio.file.Files
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals

@OptIn(ExperimentalTestApi::class)
class GitManagerScreenTest {
    @BeforeTest
    fun setUp() = TestEnv.start()

    @Test
    fun commitFromTheChangesTabThenRestoreFromHistory() = runComposeUiTest {
        val repo = Files.createTempDirectory("zaltabex-git-ui").toFile()
        val project = Project(name = "Demo")
        val reloaded = mutableListOf<Project>()
        val owner = object : ViewModelStoreOwner { override val viewModelStore = ViewModelStore() }
        setContent {
            CompositionLocalProvider(LocalViewModelStoreOwner provides owner) {
                GitManagerScreen(project, onProjectRestored = { reloaded += it }, repoPath = repo.absolutePath)
            }
        }

        onNodeWithText("Conectar GitHub").assertExists()
        onNodeWithText("Cambios").performClick()
        waitUntil(timeoutMillis = 5_000) { onAllNodes(hasText(repo.absolutePath)).fetchSemanticsNodes().isNotEmpty() }
        onNode(hasSetTextAction() and hasText("Mensaje del commit")).performTextInput("Primera versión")
        onNodeWithText("Commit").performClick()
        waitUntil(timeoutMillis = 5_000) { repo.resolve(".git/refs/heads").listFiles().orEmpty().isNotEmpty() }

        onNodeWithText("Historial").performClick()
        waitUntil(timeoutMillis = 5_000) { onAllNodes(hasText("Primera versión")).fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText("Restaurar").performClick()
        // The confirmation dialog's button is the second "Restaurar".
        onAllNodes(hasText("Restaurar")).onLast().performClick()
        waitUntil(timeoutMillis = 5_000) { reloaded.isNotEmpty() }
        assertEquals("Demo", reloaded.single().name)
        repo.deleteRecursively()
    }
}
