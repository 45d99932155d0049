/*
 * Checks DevEnvironmentsViewModel, which edits a project's environments and their variables. The
 * test sends events, polls the view model's state with waitFor, then reads the stored project
 * through SettingsTestKit.saved. A new project starts with exactly one environment. Deleting that
 * last one must fail, and deleting the active one must move the active mark to the first. Several
 * events are often sent with no wait between them and awaited once, so they are expected to apply
 * in the order sent. One test changes the project directly and expects the view model's state to
 * follow.
 */
package io.zaltabex.settings

import androidx.compose.runtime.snapshots.Snapshot
import io.zaltabex.domain.model.project.copyProjectContents
import io.zaltabex.domain.model.project.environment.EnvironmentVariable
import io.zaltabex.domain.model.project.projectFromYaml
import io.zaltabex.domain.model.project.serialize
import io.zaltabex.presentation.environments.viewmodel.DevEnvironmentsContract.Effect
import io.zaltabex.presentation.environments.viewmodel.DevEnvironmentsContract.Event
import io.zaltabex.presentation.environments.viewmodel.DevEnvironmentsViewModel
import io.zaltabex.settings.SettingsTestKit.newProject
import io.zaltabex.settings.SettingsTestKit.next
import io.zaltabex.settings.SettingsTestKit.saved
import io.zaltabex.settings.SettingsTestKit.user
import io.zaltabex.settings.SettingsTestKit.waitFor
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs

class SettingsEnvironmentsTest {
    @BeforeTest
    fun setUp() = SettingsTestKit.start()

    @Test
    fun environmentWithTwoVariablesIsAddedAndMadeActive() {
        val project = newProject()
        val vm = DevEnvironmentsViewModel(project, user)
        // A new project holds exactly one environment.
        assertEquals(1, vm.state.value.environments.size)
        vm.setEvent(Event.AddEnvironment)
        waitFor { vm.state.value.environments.size == 2 }
        // AddEnvironment appends, so the new environment is the last in the list.
        val staging = vm.state.value.environments.last().id
        vm.setEvent(Event.RenameEnvironment(staging, "Staging"))
        vm.setEvent(Event.AddVariable(staging))
        vm.setEvent(Event.AddVariable(staging))
        // Two AddVariable events must give two variables, which are then split into first and
        // second.
        waitFor { vm.state.value.environments.first { it.id == staging }.variables.size == 2 }
        val (first, second) = vm.state.value.environments.first { it.id == staging }.variables
        // copy keeps every other field of each variable and only sets its key and value.
        vm.setEvent(Event.UpdateVariable(staging, first.copy(key = "API_URL", value = "https://staging.example.com")))
        vm.setEvent(Event.UpdateVariable(staging, second.copy(key = "DEBUG", value = "true")))
        vm.setEvent(Event.SetActive(staging))
        waitFor { vm.state.value.activeEnvironmentId == staging }

        // Saving lags behind the state, so the stored project is polled until both keys are there
        // in order.
        waitFor { saved(project).environmentHolder.environments.first { it.id == staging }.variables.map { it.key } == listOf("API_URL", "DEBUG") }
        val stored = saved(project).environmentHolder
        assertEquals(staging, stored.activeEnvironmentId.value)
        assertEquals("Staging", stored.environments.first { it.id == staging }.name)
        assertEquals("https://staging.example.com", stored.environments.first { it.id == staging }.variables[0].value)
    }

    @Test
    fun aProjectRestoredInPlaceShowsItsVariablesAtOnce() {
        val project = newProject()
        val vm = DevEnvironmentsViewModel(project, user)
        // A YAML round trip gives a separate copy, so the variable added to it leaves the project
        // as it was until copied in.
        val restored = projectFromYaml(project.serialize())
        restored.environmentHolder.environments.single().variables.add(EnvironmentVariable(key = "API_URL"))
        // As one change, as on the app's UI thread: here the panel's view model runs wherever a change is announced.
        Snapshot.withMutableSnapshot { project.copyProjectContents(restored) }
        // No event is sent; the variable must show in the view model's state only through the
        // change to the project.
        waitFor { vm.state.value.environments.single().variables.map { it.key } == listOf("API_URL") }
    }

    @Test
    fun theLastEnvironmentCannotBeDeleted() {
        val project = newProject()
        val vm = DevEnvironmentsViewModel(project, user)
        vm.setEvent(Event.DeleteEnvironment(vm.state.value.environments.single().id))
        // Deleting the only environment yields OperationFailed rather than a change.
        assertIs<Effect.OperationFailed>(next(vm.effect))
        // This reads the project object itself, not the stored copy.
        assertEquals(1, project.environmentHolder.environments.size)
    }

    @Test
    fun deletingTheActiveEnvironmentHandsActiveToTheFirst() {
        val project = newProject()
        val vm = DevEnvironmentsViewModel(project, user)
        val first = vm.state.value.environments.single().id
        vm.setEvent(Event.AddEnvironment)
        waitFor { vm.state.value.environments.size == 2 }
        val added = vm.state.value.environments.last().id
        vm.setEvent(Event.SetActive(added))
        waitFor { vm.state.value.activeEnvironmentId == added }
        vm.setEvent(Event.DeleteEnvironment(added))
        // Deleting the active environment leaves one environment and makes the first one active
        // again.
        waitFor { vm.state.value.environments.size == 1 && vm.state.value.activeEnvironmentId == first }
        // The new active id must also reach storage.
        waitFor { saved(project).environmentHolder.activeEnvironmentId.value == first }
    }
}
