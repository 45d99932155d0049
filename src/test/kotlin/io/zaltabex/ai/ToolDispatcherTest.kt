/*
 * Calls ToolDispatcher.dispatchToolResponse directly with ToolArgs values on an in-memory project,
 * with no service or repository involved. The dispatcher comes from the Koin container that
 * AiTestKit.start sets up, so setUp runs start before resolving it. Each test checks the
 * errorMessages a call returns, the result text that some args carry after dispatch, and the
 * project's holders to see what changed or stayed the same.
 */
package io.zaltabex.ai

import io.zaltabex.ai.AiTestKit.texts
import io.zaltabex.ai.openrouter.tools.ToolArgs
import io.zaltabex.data.serialization.encodeToString
import io.zaltabex.domain.ai.usecases.ToolDispatcher
import io.zaltabex.domain.model.parameter.ButtonTrait
import io.zaltabex.domain.model.parameter.TextTrait
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNode
import io.zaltabex.domain.model.property.StringProperty
import io.zaltabex.domain.model.state.AppState
import org.koin.core.context.GlobalContext
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertTrue

/** Tool calls of the LLM routed by the ToolDispatcher to the editors' operators on a project. */
class ToolDispatcherTest {
    private lateinit var dispatcher: ToolDispatcher
    /**
     * A fresh project for each test instance; root reads the first screen's root node anew each
     * time it is used.
     */
    private val project = Project(name = "Tools")
    private val root get() = project.screenHolder.screens.first().rootNode.value

    @BeforeTest
    fun setUp() {
        AiTestKit.start()
        // Resolved from the global Koin context only after AiTestKit.start has run.
        dispatcher = GlobalContext.get().get()
    }

    private fun run(args: ToolArgs) = dispatcher.dispatchToolResponse(project, args)

    /**
     * Node tools take a serialized ComposeNode as text, so textYaml builds a Text node with a
     * literal string and encodes it.
     */
    private fun textYaml(text: String) =
        encodeToString(ComposeNode.serializer(), ComposeNode.of(TextTrait(StringProperty.StringIntrinsicValue(text))))

    @Test
    fun nodeToolsAddUpdateAndRemoveNodesOfAScreen() {
        assertTrue(run(ToolArgs.AddNodeArgs(root.id, textYaml("Hola"))).errorMessages.isEmpty())
        // index = 0 inserts before the existing child, so the order becomes Primero, then Hola.
        assertTrue(run(ToolArgs.AddNodeArgs(root.id, textYaml("Primero"), index = 0)).errorMessages.isEmpty())
        val screen = project.screenHolder.screens.first()
        assertEquals(listOf("Primero", "Hola"), screen.texts())
        val hola = root.children[1]
        // The added node is linked back to root as its parent.
        assertEquals(root, hola.parentNode)

        // The update gives the node a Button's trait but keeps its id and its place among root's
        // children.
        val update = ToolArgs.UpdateNodeArgs(hola.id, encodeToString(ComposeNode.serializer(), ComposeNode.of(ButtonTrait())))
        assertTrue(run(update).errorMessages.isEmpty())
        assertEquals(hola.id, root.children[1].id)
        assertIs<ButtonTrait>(root.children[1].trait.value)

        assertTrue(run(ToolArgs.RemoveNodeArgs(hola.id)).errorMessages.isEmpty())
        assertEquals(listOf("Primero"), screen.texts())
        assertEquals(1, root.children.size)
    }

    @Test
    fun refusedToolCallsChangeNothingAndSayWhy() {
        val textNode = ComposeNode.of(TextTrait())
        // Adds a Text node so that one of the calls below can target a node that is not a
        // container.
        root.addChild(textNode)

        // Each refused call returns exactly one message: an unknown parent id, a parent that can't
        // hold children, removing the root, malformed YAML for a screen, and an app state type the
        // dispatcher does not know.
        assertEquals(listOf("No node with id=missing"), run(ToolArgs.AddNodeArgs("missing", textYaml("x"))).errorMessages)
        assertTrue(run(ToolArgs.AddNodeArgs(textNode.id, textYaml("x"))).errorMessages.single().contains("can't hold"))
        assertTrue(run(ToolArgs.RemoveNodeArgs(root.id)).errorMessages.single().contains("root node"))
        assertTrue(run(ToolArgs.AddScreenArgs("name: [unclosed")).errorMessages.single().startsWith("Unreadable YAML"))
        assertTrue(run(ToolArgs.AddAppStateArgs("count", "date")).errorMessages.single().contains("Unknown app state type"))
        // After all five refusals, the node tree, the screen list and the app states are
        // unchanged.
        assertEquals(1, root.children.size)
        assertEquals(1, project.screenHolder.screens.size)
        assertTrue(project.appStateHolder.appStates.isEmpty())
    }

    @Test
    fun appStateAndApiToolsReportWhatTheyMade() {
        // The third argument is the default value as text; it becomes 3 in an IntAppState.
        val stateCall = ToolArgs.AddAppStateArgs("count", "int", "3")
        assertTrue(run(stateCall).errorMessages.isEmpty())
        assertEquals(3, (project.appStateHolder.appStates.single() as AppState.IntAppState).defaultValue)
        // After dispatch, the args object itself carries the result text.
        assertTrue(stateCall.result!!.startsWith("App state 'count' added"))

        assertTrue(run(ToolArgs.AddApiDefinitionArgs("recipes", "GET", "https://api.example.com/recipes", "q")).errorMessages.isEmpty())
        // Listing changes nothing; its result text names the defined API.
        val list = ToolArgs.ListApiDefinitionsArgs()
        run(list)
        assertTrue(list.result!!.contains("recipes"))
        val apiId = project.apiHolder.apiDefinitions.single().id
        // API definitions are deleted by id, while app states below are deleted by name.
        assertTrue(run(ToolArgs.DeleteApiDefinitionArgs(apiId)).errorMessages.isEmpty())
        assertTrue(project.apiHolder.apiDefinitions.isEmpty())

        assertTrue(run(ToolArgs.DeleteAppStateArgs("count")).errorMessages.isEmpty())
        assertTrue(project.appStateHolder.appStates.isEmpty())
    }
}
