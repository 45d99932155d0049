/*
 * Renders action-editing composables in a headless Compose test and checks what they hand back.
 * ActionInspector reports a node's new action list through NodeEditCallbacks, and
 * PropertyValueField reports each parsed value through its callback. The tests click by content
 * description and visible text, so they depend on the UI's labels.
 */
package io.zaltabex.inspector

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import io.zaltabex.TestEnv
import io.zaltabex.domain.model.action.Navigation
import io.zaltabex.domain.model.action.ShowMessaging
import io.zaltabex.domain.model.parameter.ButtonTrait
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNode
import io.zaltabex.domain.model.property.AssignableProperty
import io.zaltabex.domain.model.property.FloatProperty
import io.zaltabex.domain.model.property.StringProperty
import io.zaltabex.domain.model.type.ZaltaBexType
import io.zaltabex.presentation.inspector.action.view.ADD_ACTION_DESCRIPTION
import io.zaltabex.presentation.inspector.action.view.ActionInspector
import io.zaltabex.presentation.inspector.action.view.PropertyValueField
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertTrue

@OptIn(ExperimentalTestApi::class)
class ActionInspectorTest {
    @BeforeTest
    fun setUp() = TestEnv.start()

    @Test
    fun addsAShowSnackbarActionToAButton() = runComposeUiTest {
        // A button node with no actions, so the added snackbar is its only action.
        val button = ComposeNode.of(ButtonTrait())
        val callbacks = NodeEditCallbacks()
        setContent { ActionInspector(Project(), button, callbacks) }

        onNodeWithContentDescription(ADD_ACTION_DESCRIPTION).performClick()
        // The menu entry 'Mostrar snackbar' picks the kind of action to add.
        onNodeWithText("Mostrar snackbar").performClick()
        waitForIdle()

        // single().single() expects exactly one update in actionUpdates, holding exactly one
        // action.
        val snackbar = assertIs<ShowMessaging.Snackbar>(callbacks.actionUpdates.single().single())
        // A new snackbar starts with the message 'Mensaje'.
        assertEquals(StringProperty.StringIntrinsicValue("Mensaje"), snackbar.message)
        // The new action is listed and open for editing.
        onNodeWithText("Show snackbar", substring = true).assertExists()
        onNode(hasSetTextAction() and hasText("Mensaje")).assertExists()
    }

    @Test
    fun aFloatValueIsSavedAsItIsTypedKeyByKey() = runComposeUiTest {
        // The value is held in a MutableState so each callback recomposes the field with the new
        // value, as a parent screen would.
        val price = mutableStateOf<AssignableProperty?>(FloatProperty.FloatIntrinsicValue(9f))
        setContent { PropertyValueField(Project(), "price", price.value, ZaltaBexType.FloatType(), { price.value = it }) }

        val field = onNode(hasSetTextAction())
        field.performTextClearance()
        "12.5".forEach { field.performTextInput(it.toString()) }
        waitForIdle()
        assertEquals(FloatProperty.FloatIntrinsicValue(12.5f), price.value)
        field.assert(hasText("12.5"))
    }

    @Test
    fun deletingAnActionSendsTheListWithoutIt() = runComposeUiTest {
        val button = ComposeNode.of(ButtonTrait())
        // With two actions, the snackbar is 'Borrar acción 1', so the delete labels count from 1.
        button.actions.add(ShowMessaging.Snackbar(StringProperty.StringIntrinsicValue("Hola")))
        button.actions.add(Navigation.NavigateBack)
        val callbacks = NodeEditCallbacks()
        setContent { ActionInspector(Project(), button, callbacks) }

        onNodeWithContentDescription("Borrar acción 1").performClick()
        waitForIdle()

        // Exactly one update was sent, holding only the remaining action.
        assertEquals(listOf(Navigation.NavigateBack), callbacks.actionUpdates.single())
        // The node's own action list has also lost the snackbar.
        assertTrue(button.actions.none { it is ShowMessaging.Snackbar })
    }
}
