/*
 * Drives AppStateEditorViewModel with events against a project created fresh for each test by
 * ProjectRepositoryImpl. Each test checks two things: the shared Project's app state list changes
 * as soon as setEvent returns, and a copy reloaded from the repository catches up later. setUp
 * must run first because it starts TestEnv, creates the project and builds the view model on that
 * same Project object, which the states getter then reads. awaitSaved treats saving as
 * asynchronous: it reloads every 20 ms until its predicate holds.
 */
package io.zaltabex.presentation.appstate

import com.sunildhiman90.kmauth.core.KMAuthUser
import io.zaltabex.TestEnv
import io.zaltabex.data.project.repository.ProjectRepositoryImpl
import io.zaltabex.domain.model.datatype.DataType
import io.zaltabex.domain.model.datatype.DataTypeDefaultValue
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.state.AppState
import io.zaltabex.presentation.appstate.viewmodel.AppStateEditorContract.Event
import io.zaltabex.presentation.appstate.viewmodel.AppStateEditorViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

/** The app state editor's jobs through its view model, use case, operator and the project store. */
class AppStateEditorViewModelTest {
    /**
     * One user serves both the repository and the view model, so loadProject in awaitSaved reads
     * the same user's projects that the view model edits.
     */
    private val user = KMAuthUser(id = "google:omar@example.com", name = "Omar", email = "omar@example.com")
    /**
     * Lazy, so the repository is built on first use inside setUp, after TestEnv.start() has run,
     * rather than when the test instance is constructed.
     */
    private val repository by lazy { ProjectRepositoryImpl(user) }
    private lateinit var project: Project
    private lateinit var vm: AppStateEditorViewModel

    @BeforeTest
    fun setUp() {
        // Must come before the first touch of repository, because that touch is what builds
        // ProjectRepositoryImpl.
        TestEnv.start()
        // createProject is awaited here, so the project exists and is stored before the view model
        // receives it.
        project = runBlocking { repository.createProject("States", "com.example.states") }
        vm = AppStateEditorViewModel(user, project)
    }

    /**
     * A getter, so every read follows the current list of the project the view model mutates, not
     * a snapshot taken at setup.
     */
    private val states get() = project.appStateHolder.appStates

    /** Waits until the saved copy of the project (as a restart would load it) satisfies [check]. */
    private fun awaitSaved(check: (Project) -> Boolean): Project = runBlocking {
        // Turns a save that never arrives into a timeout failure after 5 seconds instead of a hung
        // test.
        withTimeout(5_000) {
            var saved = repository.loadProject(project.id)
            // The predicate is checked before the first delay, so an already saved project returns
            // without waiting; otherwise it reloads every 20 ms.
            while (!check(saved)) {
                delay(20)
                saved = repository.loadProject(project.id)
            }
            saved
        }
    }

    @Test
    fun addedStatesOfEveryKindAreSaved() {
        val added = listOf<AppState<*>>(
            AppState.StringAppState(name = "userName", defaultValue = "guest"),
            AppState.IntAppState(name = "count", defaultValue = 3),
            AppState.FloatAppState(name = "ratio", defaultValue = 0.5f),
            AppState.BooleanAppState(name = "loggedIn"),
        )
        // Events go in list order, so the project's list must keep the same order (String, Int,
        // Float, Boolean) for the equality below.
        added.forEach { vm.setEvent(Event.OnAppStateAdded(it)) }

        // Checked right after the events with no waiting, which holds only because the view model
        // applies adds to the in-memory project synchronously.
        assertEquals<List<AppState<*>>>(added, states)
        // Waits only for the count; the content comparison on the next line then catches any state
        // saved with the wrong kind or default.
        val saved = awaitSaved { it.appStateHolder.appStates.size == 4 }
        assertEquals<List<AppState<*>>>(added, saved.appStateHolder.appStates)
        assertNull(vm.state.value.exception)
    }

    @Test
    fun aStateAddedWithNoSignedInUserIsSavedUnderTheProjectsOwner() {
        // With a null user the add is still found by awaitSaved, which loads through the
        // repository of the user who created the project.
        AppStateEditorViewModel(null, project).setEvent(Event.OnAppStateAdded(AppState.IntAppState(name = "count")))
        awaitSaved { it.appStateHolder.appStates.singleOrNull()?.name == "count" }
    }

    @Test
    fun renamedStateKeepsItsIdAndIsSaved() {
        val state = AppState.IntAppState(name = "count")
        vm.setEvent(Event.OnAppStateAdded(state))
        // copy keeps the original id while changing name and default value, so this is an update
        // of the existing entry and not a new state.
        vm.setEvent(Event.OnAppStateUpdated(state.copy(name = "total", defaultValue = 7)))

        // The expected value is built with state.id, so the assertion fails if the rename produced
        // a new id.
        assertEquals<List<AppState<*>>>(listOf(AppState.IntAppState(id = state.id, name = "total", defaultValue = 7)), states)
        awaitSaved { it.appStateHolder.appStates.singleOrNull()?.name == "total" }
    }

    @Test
    fun deletedStateIsGoneAfterARestart() {
        val keep = AppState.BooleanAppState(name = "keep")
        val drop = AppState.StringAppState(name = "drop")
        vm.setEvent(Event.OnAppStateAdded(keep))
        vm.setEvent(Event.OnAppStateAdded(drop))
        // The delete is given the same instance that was added, leaving only keep in the list.
        vm.setEvent(Event.OnAppStateDeleted(drop))

        assertEquals(listOf<AppState<*>>(keep), states)
        val saved = awaitSaved { it.appStateHolder.appStates.size == 1 }
        assertEquals(listOf<AppState<*>>(keep), saved.appStateHolder.appStates)
    }

    @Test
    fun defaultValuesOfADataTypeListAreSaved() {
        val item = DataType(className = "Item")
        // Added directly to the holder, without the view model, so the list state below can point
        // at an existing data type id.
        project.dataTypeHolder.dataTypes += item
        val list = AppState.CustomDataTypeListAppState(name = "cart", dataTypeId = item.id)
        vm.setEvent(Event.OnAppStateAdded(list))
        // Two entries, one with field f1 set and one left empty; the count of 2 is what the
        // awaitSaved predicate below waits for.
        val values = listOf(DataTypeDefaultValue(fieldValues = mapOf("f1" to "Pan")), DataTypeDefaultValue())
        vm.setEvent(Event.OnDataTypeListDefaultValueUpdated(list, values))

        assertEquals(values, (states.single() as AppState.CustomDataTypeListAppState).defaultValue)
        // Safe cast and safe calls make the predicate return false, not throw, while the saved
        // copy still lacks the list state.
        val saved = awaitSaved { p -> (p.appStateHolder.appStates.singleOrNull() as? AppState.CustomDataTypeListAppState)?.defaultValue?.size == 2 }
        assertEquals(list.copy(defaultValue = values), saved.appStateHolder.appStates.single())
    }

    @Test
    fun emptyOrDuplicateNamesAreRefused() {
        val first = AppState.StringAppState(name = "title")
        vm.setEvent(Event.OnAppStateAdded(first))
        // A state of another kind with the same name is refused too, so name uniqueness ignores
        // the state's type.
        vm.setEvent(Event.OnAppStateAdded(AppState.IntAppState(name = "title")))
        assertEquals("Ya existe un estado llamado 'title'", vm.state.value.exception?.message)
        // A name of only a space counts as empty and gets the empty-name message.
        vm.setEvent(Event.OnAppStateAdded(AppState.IntAppState(name = " ")))
        assertEquals("El nombre del estado no puede estar vacío", vm.state.value.exception?.message)

        val other = AppState.StringAppState(name = "subtitle")
        vm.setEvent(Event.OnAppStateAdded(other))
        // Renaming onto an existing name is refused with the same message as adding one.
        vm.setEvent(Event.OnAppStateUpdated(other.copy(name = "title")))
        assertEquals("Ya existe un estado llamado 'title'", vm.state.value.exception?.message)
        // Neither the refused adds nor the refused rename changed the list: both originals remain,
        // in order.
        assertEquals(listOf("title", "subtitle"), states.map { it.name })
    }

    @Test
    fun defaultValuesOfAStateThatIsNoListAreRefused() {
        val plain = AppState.StringAppState(name = "plain")
        vm.setEvent(Event.OnAppStateAdded(plain))
        // List default values sent for a plain String state must be refused.
        vm.setEvent(Event.OnDataTypeListDefaultValueUpdated(plain, listOf(DataTypeDefaultValue())))

        // The refusal message carries the state's id, and the state itself is left unchanged.
        assertEquals("El estado ${plain.id} no es una lista de un tipo de datos", vm.state.value.exception?.message)
        assertEquals(listOf<AppState<*>>(plain), states)
    }
}
