/*
 * Checks how the status bar view model replaces the state it shows. A Loading state is shown at
 * first, but once a Success or Failure is shown, a later Loading is ignored until Normal clears
 * it. Events go through setEvent, and each result is read back from currentState right away.
 */
package io.zaltabex.presentation.statusbar

import io.zaltabex.TestEnv
import io.zaltabex.platform.ui.statusbar.StatusBarUiState
import io.zaltabex.presentation.statusbar.viewmodel.StatusBarContract.Event
import io.zaltabex.presentation.statusbar.viewmodel.StatusBarViewModel
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals

class StatusBarViewModelTest {
    @BeforeTest
    fun setUp() = TestEnv.start()

    @Test
    fun aResultStaysUntilNormalOrAnotherResultReplacesIt() {
        val vm = StatusBarViewModel()
        vm.setEvent(Event.OnStatusChanged(StatusBarUiState.Loading("Generating the code")))
        assertEquals(StatusBarUiState.Loading("Generating the code"), vm.currentState.uiState)

        vm.setEvent(Event.OnStatusChanged(StatusBarUiState.Success("Listo")))
        // A Success is on display, so this Loading leaves it there.
        vm.setEvent(Event.OnStatusChanged(StatusBarUiState.Loading("Running the app")))
        assertEquals(StatusBarUiState.Success("Listo"), vm.currentState.uiState)

        // A result may replace another result, so Failure takes the place of Success.
        vm.setEvent(Event.OnStatusChanged(StatusBarUiState.Failure("Falló")))
        assertEquals(StatusBarUiState.Failure("Falló"), vm.currentState.uiState)
        vm.setEvent(Event.OnStatusChanged(StatusBarUiState.Normal))
        // After Normal, a Loading state is shown again.
        vm.setEvent(Event.OnStatusChanged(StatusBarUiState.Loading("Running the app")))
        assertEquals(StatusBarUiState.Loading("Running the app"), vm.currentState.uiState)
    }
}
