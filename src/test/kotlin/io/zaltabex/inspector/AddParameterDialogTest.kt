/*
 * Compose UI tests that drive the add-parameter dialog by typing a name or a default value and
 * confirming by click or Enter. Each test then checks how many times the confirm and close
 * callbacks fired and what parameter was passed. Where closing matters, the dialog is hosted
 * behind a shown flag that onDialogClosed clears, so it leaves composition the way a real caller
 * would remove it. The last test skips the UI and calls the ParameterWrapper copy extension
 * directly, checking what survives a type change. TestEnv.start runs before every test.
 */
package io.zaltabex.inspector

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.requestFocus
import androidx.compose.ui.test.runComposeUiTest
import io.zaltabex.TestEnv
import io.zaltabex.domain.model.project.ParameterType
import io.zaltabex.domain.model.project.ParameterWrapper
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.copy
import io.zaltabex.presentation.inspector.component.view.AddParameterDialog
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertTrue

@OptIn(ExperimentalTestApi::class)
class AddParameterDialogTest {
    @BeforeTest
    fun setUp() = TestEnv.start()

    /**
     * The name field is matched as an editable node holding the label text, and the tests always
     * take the first match.
     */
    private val nameField = hasSetTextAction() and hasText("Parameter name")

    @Test
    fun confirmsAValidParameterOnceAndCloses() = runComposeUiTest {
        // Confirmations go into a list, so a duplicate confirm shows as a size of 2 rather than
        // being lost. Closes are counted separately.
        val confirmed = mutableListOf<ParameterWrapper<*>>()
        var closed = 0
        var shown = true
        setContent {
            if (shown) {
                AddParameterDialog(
                    project = Project(),
                    onDialogClosed = { closed++; shown = false },
                    onParameterConfirmed = { confirmed += it },
                )
            }
        }

        onAllNodes(nameField)[0].performTextInput("userName")
        // Asserting enabled before the click proves that a valid name is what unlocks Confirm.
        onNodeWithText("Confirm").assertIsEnabled().performClick()
        waitForIdle()

        assertEquals(1, confirmed.size)
        assertEquals(1, closed)
        // No initialParameter was given, and the result is a StringParameter, so the dialog starts
        // on the string type.
        val parameter = assertIs<ParameterWrapper.StringParameter>(confirmed.single())
        assertEquals("userName", parameter.variableName)
    }

    @Test
    fun rejectsAnInvalidName() = runComposeUiTest {
        val confirmed = mutableListOf<ParameterWrapper<*>>()
        setContent {
            AddParameterDialog(project = Project(), onDialogClosed = {}, onParameterConfirmed = { confirmed += it })
        }

        val field = onAllNodes(nameField)[0]
        // "1st name" starts with a digit and holds a space, both of which the identifier rule in
        // ValidatorsTest rejects.
        field.performTextInput("1st name")
        onNodeWithText("Confirm").assertIsNotEnabled()
        field.requestFocus()
        // Enter in the field must not get round the disabled button, so confirmed has to stay
        // empty afterwards.
        field.performKeyInput { pressKey(Key.Enter) }
        waitForIdle()
        assertTrue(confirmed.isEmpty())

        field.performTextClearance()
        // "when" is well formed but is a Kotlin keyword, so Confirm must stay disabled.
        field.performTextInput("when")
        onNodeWithText("Confirm").assertIsNotEnabled()
    }

    @Test
    fun enterInTheIntDefaultConfirmsOnceAndCloses() = runComposeUiTest {
        val confirmed = mutableListOf<ParameterWrapper<*>>()
        var closed = 0
        var shown = true
        setContent {
            if (shown) {
                AddParameterDialog(
                    project = Project(),
                    onDialogClosed = { closed++; shown = false },
                    onParameterConfirmed = { confirmed += it },
                    initialParameter = ParameterWrapper.IntParameter(variableName = "count", isOptional = true),
                )
            }
        }

        // The initial IntParameter is optional, and the test expects a "Default value" field for
        // it.
        val defaultField = onAllNodes(hasSetTextAction() and hasText("Default value"))[0]
        // The field is cleared first so that it holds exactly "42" and not text appended to an
        // existing value.
        defaultField.performTextClearance()
        defaultField.performTextInput("42")
        defaultField.requestFocus()
        // Key down alone: the dialog must close on it, so no second confirm can follow.
        defaultField.performKeyInput { keyDown(Key.Enter) }
        waitForIdle()

        assertEquals(1, confirmed.size)
        assertEquals(1, closed)
        val parameter = assertIs<ParameterWrapper.IntParameter>(confirmed.single())
        // The typed text "42" arrives parsed as the Int 42, not as a string.
        assertEquals(42, parameter.defaultValue)
    }

    @Test
    fun changingTheTypeKeepsIdNameAndOptional() {
        // As the dialog holds it: the base type, so copy is the extension that changes the kind.
        val string: ParameterWrapper<*> = ParameterWrapper.StringParameter(variableName = "size", isOptional = true, defaultValue = "x")
        // A FloatType turns the wrapper into a FloatParameter. Only id, name and the optional flag
        // are checked afterwards; the old string default "x" is not.
        val asFloat = string.copy(parameterType = ParameterType.FloatType())
        val float = assertIs<ParameterWrapper.FloatParameter>(asFloat)
        assertEquals(string.id, float.id)
        assertEquals("size", float.variableName)
        assertTrue(float.isOptional)

        // copyWith(isList = true) keeps the Float element type and marks it as a list, while value
        // sets the new default, 2.5f.
        val asList = float.copy(parameterType = float.parameterType.copyWith(isList = true), value = 2.5f)
        assertIs<ParameterWrapper.FloatParameter>(asList)
        assertTrue(asList.parameterType.isList())
        assertEquals(2.5f, asList.defaultValue)
        // With a Project and false, the list type renders as "List<Float>".
        assertEquals("List<Float>", asList.parameterType.displayName(Project(), false))
    }
}
