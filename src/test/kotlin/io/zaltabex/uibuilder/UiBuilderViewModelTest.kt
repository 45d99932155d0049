/*
 * Exercises UiBuilderViewModel and ThemeEditorViewModel directly, without a UI, on a project
 * created through ProjectRepositoryImpl for a per-instance user. Each test sends events or calls
 * editing methods and checks the in-memory tree, screens or theme at once. It then polls the
 * project's JSON file until the background save shows the same state. Messages the view model
 * emits as ShowMessage effects are read with a timeout, and TestEnv.start() runs before every
 * test.
 */
package io.zaltabex.uibuilder

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.sunildhiman90.kmauth.core.KMAuthUser
import io.zaltabex.TestEnv
import io.zaltabex.data.project.repository.ProjectRepositoryImpl
import io.zaltabex.domain.model.modifier.ModifierWrapper
import io.zaltabex.domain.model.parameter.ButtonTrait
import io.zaltabex.domain.model.parameter.ColumnTrait
import io.zaltabex.domain.model.parameter.TextTrait
import io.zaltabex.domain.model.parameter.wrapper.Material3ColorWrapper
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.appscreen.screen.Screen
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNode
import io.zaltabex.domain.model.property.StringProperty
import io.zaltabex.json.jsonSerializer
import io.zaltabex.platform.appDataDir
import io.zaltabex.presentation.themeeditor.viewmodel.ThemeEditorContract
import io.zaltabex.presentation.themeeditor.viewmodel.ThemeEditorViewModel
import io.zaltabex.presentation.uibuilder.viewmodel.UiBuilderContract.Effect
import io.zaltabex.presentation.uibuilder.viewmodel.UiBuilderContract.Event
import io.zaltabex.presentation.uibuilder.viewmodel.UiBuilderViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import java.net.URLEncoder
import java.util.UUID
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotEquals
import kotlin.test.assertTrue

class UiBuilderViewModelTest {
    private val user = "uma-${UUID.randomUUID()}@example.com".let { KMAuthUser(id = "google:$it", name = "Uma", email = it) }

    @BeforeTest
    fun setUp() = TestEnv.start()

    /**
     * Creates the project through the repository, so it is already stored and owned by the test
     * user before a view model opens it.
     */
    private fun newProject(): Project = runBlocking { ProjectRepositoryImpl(user).createProject("Tienda", "com.example.tienda") }

    /** The project as saved, read from its file (loading through the repository would hand it to the open editor). */
    private fun stored(project: Project): Project? = runCatching {
        // The file sits at store/users/<encoded user id>/projects/<project id>.json under
        // appDataDir. URLEncoder turns the id's ':' and '@' into %3A and %40, so
        // "google:uma-…@example.com" becomes "google%3Auma-…%40example.com". A missing or
        // half-written file fails inside runCatching and yields null.
        val file = appDataDir.resolve("store/users/${URLEncoder.encode(user.id, Charsets.UTF_8)}/projects/${project.id}.json")
        jsonSerializer.decodeFromString(Project.serializer(), file.readText())
    }.getOrNull()

    /** Waits until the saved project meets [check] (saves run in the background), and returns it. */
    private fun awaitStored(project: Project, check: (Project) -> Boolean): Project = runBlocking {
        // Checks every 20 ms for up to 10 s. If the check never passes, withTimeout throws
        // TimeoutCancellationException and the test fails.
        withTimeout(10_000) {
            while (true) {
                // return@withTimeout leaves the endless loop with the first stored copy that
                // passes the check.
                stored(project)?.takeIf(check)?.let { return@withTimeout it }
                delay(20)
            }
            // The lambda must end in an expression that fits Project. error() returns Nothing,
            // which does, and the suppression silences the compiler's unreachable-code warning.
            @Suppress("UNREACHABLE_CODE") error("unreachable")
        }
    }

    private fun UiBuilderViewModel.root() = currentScreen().rootNode.value

    /**
     * single() fails the test unless exactly one node is focused.
     */
    private fun UiBuilderViewModel.focused() = focusedNodes().single()

    /**
     * Suspends for the next effect. The cast fails if that effect is not a ShowMessage, and the
     * timeout fails the test if no effect arrives within 5 s.
     */
    private fun UiBuilderViewModel.nextMessage() = runBlocking { withTimeout(5_000) { effect.first() as Effect.ShowMessage } }

    /**
     * Only works for a node whose trait is a TextTrait holding an intrinsic string; any other
     * shape throws ClassCastException.
     */
    private fun ComposeNode.text() = ((trait.value as TextTrait).text as StringProperty.StringIntrinsicValue).value

    /**
     * Reads through the Project, so the same helper works on both the live project and a copy
     * decoded from the file.
     */
    private fun Project.root() = screenHolder.currentEditable().rootNode.value

    @Test
    fun paletteAddsColumnTextAndButton() {
        val project = newProject()
        val vm = UiBuilderViewModel(user, project)

        // Each add focuses the new node, so after this the column is focused and the next palette
        // add goes inside it.
        vm.setEvent(Event.OnAddNode(ColumnTrait()))
        val column = vm.focused()
        // With the column focused, palette clicks land inside it.
        vm.setEvent(Event.OnAddNode(TextTrait()))
        // Focus moved to the new Text, so the column is focused again to make it the button's
        // container.
        vm.setEvent(Event.OnNodeFocused(column.id))
        vm.setEvent(Event.OnAddNode(ButtonTrait()))
        // A drop names its container; a node that takes no children puts the new one after itself.
        vm.setEvent(Event.OnAddNode(TextTrait(), targetId = vm.root().id))

        // The Text dropped on the root lands after the column, so the root holds Column then Text.
        assertEquals(listOf("Column", "Text"), vm.root().children.map { it.displayName })
        assertEquals(listOf("Text", "Button"), column.children.map { it.displayName })
        // Waits until the save holds both levels: two root children, and two children in the first
        // one.
        val saved = awaitStored(project) { it.root().children.size == 2 && it.root().children[0].children.size == 2 }
        assertEquals(listOf("Text", "Button"), saved.root().children[0].children.map { it.displayName })
    }

    @Test
    fun inspectorEditsATraitAndAModifier() {
        val project = newProject()
        val vm = UiBuilderViewModel(user, project)
        vm.setEvent(Event.OnAddNode(TextTrait()))
        val text = vm.focused()

        // The trait is replaced whole. The padding is then added with 8.dp and replaced in place
        // at index 0 with 16.dp.
        vm.onTraitUpdated(text, TextTrait(StringProperty.StringIntrinsicValue("Hola")))
        vm.onModifierAdded(text, ModifierWrapper.Padding(8.dp))
        vm.onModifierUpdatedAt(text, 0, ModifierWrapper.Padding(16.dp))

        // singleOrNull() proves the 16.dp padding replaced the 8.dp one rather than being
        // appended. ModifierWrapper.Padding is compared by value.
        val saved = awaitStored(project) { p -> p.root().children.singleOrNull()?.modifierList?.singleOrNull() == ModifierWrapper.Padding(16.dp) }
        assertEquals("Hola", saved.root().children.single().text())
    }

    @Test
    fun aNodeMovesIntoAnotherContainerButNotIntoItself() {
        val project = newProject()
        val vm = UiBuilderViewModel(user, project)
        vm.setEvent(Event.OnAddNode(ColumnTrait()))
        val column = vm.focused()
        vm.setEvent(Event.OnAddNode(TextTrait()))
        // The button is dropped on the root, so the root holds Column then Button, and the button
        // is focused.
        vm.setEvent(Event.OnAddNode(ButtonTrait(), targetId = vm.root().id))
        val button = vm.focused()

        // Moving the button to index 0 of the column puts it before the Text and also updates its
        // parentNode.
        vm.onMoveNode(button, column, 0)
        assertEquals(listOf("Button", "Text"), column.children.map { it.displayName })
        assertEquals(column, button.parentNode)

        // column.children[1] is now the Text. Moving it into the Button is refused with a message,
        // because a Button takes no children.
        vm.onMoveNode(column.children[1], button, 0)
        assertEquals("Button no admite hijos", vm.nextMessage().text)
        vm.onMoveNode(column, column, 0)
        assertEquals("Un nodo no puede moverse dentro de sí mismo", vm.nextMessage().text)
        // The refused moves left the tree unchanged: the root holds only the column, since the
        // button was moved out of the root earlier.
        assertEquals(listOf(column), vm.root().children)
        awaitStored(project) { it.root().children.singleOrNull()?.children?.map { c -> c.displayName } == listOf("Button", "Text") }
    }

    @Test
    fun undoAndRedoStepThroughEdits() {
        val project = newProject()
        val vm = UiBuilderViewModel(user, project)
        vm.setEvent(Event.OnAddNode(TextTrait()))
        val id = vm.focused().id
        // One add makes one undo step.
        assertTrue(vm.currentState.canUndo)

        // Undo removes the node, clears a focus that pointed at it, and leaves nothing more to
        // undo.
        vm.setEvent(Event.OnUndo)
        assertTrue(vm.root().children.isEmpty())
        assertFalse(vm.currentState.canUndo)
        assertTrue(vm.currentState.focusedNodeIds.isEmpty())

        // Redo brings back the same node with the same id. With only one step undone, nothing is
        // left to redo.
        vm.setEvent(Event.OnRedo)
        assertEquals(id, vm.root().children.single().id)
        assertFalse(vm.currentState.canRedo)
        awaitStored(project) { it.root().children.singleOrNull()?.id == id }
    }

    @Test
    fun copiedNodesPasteWithNewIds() {
        val project = newProject()
        val vm = UiBuilderViewModel(user, project)
        vm.setEvent(Event.OnAddNode(ColumnTrait()))
        val column = vm.focused()
        vm.setEvent(Event.OnAddNode(TextTrait(StringProperty.StringIntrinsicValue("Hola"))))
        val text = vm.focused()

        // Copies the focused Text, then focuses the column so that both pastes land inside it.
        vm.setEvent(Event.OnCopyFocusedNodes)
        vm.setEvent(Event.OnNodeFocused(column.id))
        vm.setEvent(Event.OnPaste)
        vm.setEvent(Event.OnPaste)

        // The column holds the original plus two copies, all with the same text. Each copy has its
        // own id, and focus ends on a pasted node rather than the original.
        assertEquals(listOf("Hola", "Hola", "Hola"), column.children.map { it.text() })
        assertEquals(3, column.children.map { it.id }.toSet().size)
        assertNotEquals(text.id, vm.focused().id)
        awaitStored(project) { it.root().children.singleOrNull()?.children?.size == 3 }
    }

    @Test
    fun deleteRemovesTheFocusAndEscapeOnlyClearsIt() {
        val project = newProject()
        val vm = UiBuilderViewModel(user, project)
        vm.setEvent(Event.OnAddNode(TextTrait()))
        // Clearing the focus only removes the selection; the node stays in the tree.
        vm.setEvent(Event.OnClearFocus)
        assertEquals(1, vm.root().children.size)

        vm.setEvent(Event.OnNodeFocused(vm.root().children.single().id))
        vm.setEvent(Event.OnDeleteKey)
        assertTrue(vm.root().children.isEmpty())
        // The screen's root stays.
        vm.setEvent(Event.OnNodeFocused(vm.root().id))
        // Deleting with the root focused is a no-op: the view model's root is still the project's
        // root.
        vm.setEvent(Event.OnDeleteKey)
        assertEquals(project.root(), vm.root())
        awaitStored(project) { it.root().children.isEmpty() }
    }

    @Test
    fun screensAreAddedRenamedDuplicatedMovedAndDeleted() {
        val project = newProject()
        val vm = UiBuilderViewModel(user, project)
        fun names() = project.screenHolder.screens.map { it.name }

        // The new project's screen is already named Home, so the added one becomes Home1 and turns
        // into the current screen.
        vm.setEvent(Event.OnScreenAdded(Screen(name = "Home")))
        assertEquals(listOf("Home", "Home1"), names())
        assertEquals("Home1", vm.currentScreen().name)
        vm.setEvent(Event.OnScreenUpdated(vm.currentScreen().copy(name = "Perfil")))
        // The duplicate is named after the renamed screen with "Copy" appended and goes to the end
        // of the list.
        vm.setEvent(Event.OnScreenDuplicated(vm.currentScreen()))
        assertEquals(listOf("Home", "Perfil", "PerfilCopy"), names())
        // Moving index 2 to 0 brings PerfilCopy to the front.
        vm.setEvent(Event.OnScreenMoved(2, 0))
        assertEquals(listOf("PerfilCopy", "Home", "Perfil"), names())
        // Deletes PerfilCopy, which is now first. The select that follows picks Home, the new
        // index 0.
        vm.setEvent(Event.OnScreenDeleted(project.screenHolder.screens[0]))
        vm.setEvent(Event.OnScreenSelected(project.screenHolder.screens[0]))
        assertEquals("Home", vm.currentScreen().name)

        // The selection is saved too, so the builder opens on it next time.
        awaitStored(project) {
            it.screenHolder.screens.map { s -> s.name } == listOf("Home", "Perfil") && it.screenHolder.currentEditable().name == "Home"
        }
    }

    @Test
    fun theLastScreenIsNotDeleted() {
        val project = newProject()
        val vm = UiBuilderViewModel(user, project)
        // Deleting the only screen is refused with a message, and the screen count stays at 1.
        vm.setEvent(Event.OnScreenDeleted(vm.currentScreen()))
        assertEquals("Un proyecto necesita al menos una pantalla", vm.nextMessage().text)
        assertEquals(1, project.screenHolder.screens.size)
    }

    @Test
    fun aThemeColourIsSavedAndTheCanvasSchemeFollows() {
        val project = newProject()
        val theme = ThemeEditorViewModel(user, project)
        // The colour changes the in-memory theme at once; the file is checked afterwards.
        theme.setEvent(ThemeEditorContract.Event.OnColorChanged(Material3ColorWrapper.Primary, Color.Red))

        assertEquals(Color.Red, project.themeHolder.colorScheme().primary)
        val saved = awaitStored(project) { it.themeHolder.colorOf(Material3ColorWrapper.Primary) == Color.Red }
        assertEquals(Color.Red, saved.themeHolder.colorScheme().primary)
        // With no signed-in user the project is still saved, under its owner.
        ThemeEditorViewModel(null, project).setEvent(ThemeEditorContract.Event.OnColorChanged(Material3ColorWrapper.Secondary, Color.Blue))
        // stored() reads from the test user's folder, so this passes only if the save with a null
        // user went to the owner's folder.
        awaitStored(project) { it.themeHolder.colorOf(Material3ColorWrapper.Secondary) == Color.Blue }
    }

    @Test
    fun afterARestartTheScreenIsAsLeft() {
        val project = newProject()
        val vm = UiBuilderViewModel(user, project)
        vm.setEvent(Event.OnScreenAdded(Screen(name = "Perfil")))
        vm.setEvent(Event.OnAddNode(TextTrait(StringProperty.StringIntrinsicValue("Hola"))))
        awaitStored(project) { it.screenHolder.currentEditable().rootNode.value.children.size == 1 }

        // A new editor over the same store, as after a restart.
        val reloaded = runBlocking { ProjectRepositoryImpl(user).loadProject(project.id) }
        val after = UiBuilderViewModel(user, reloaded)
        // The selected screen was saved, so the reloaded editor opens on Perfil rather than the
        // first screen.
        assertEquals("Perfil", after.currentScreen().name)
        val text = after.root().children.single()
        assertEquals("Hola", text.text())
        // parentNode also points at the root after loading.
        assertEquals(after.root(), text.parentNode)
    }
}
