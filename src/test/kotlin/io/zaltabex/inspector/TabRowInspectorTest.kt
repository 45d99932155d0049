/*
 * Compose UI tests of the tab row inspector, given the tab row node directly. They check that
 * adding, deleting and moving change that node's children in the expected order and leave its
 * parent column alone. Labels are compared by reading each child's intrinsic tab text. The edit
 * popup's drag is not simulated; its moveTab call is made on the node directly.
 */
package io.zaltabex.inspector

import androidx.compose.foundation.layout.Column
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import io.zaltabex.TestEnv
import io.zaltabex.domain.model.parameter.ColumnTrait
import io.zaltabex.domain.model.parameter.TabRowTrait
import io.zaltabex.domain.model.parameter.TabTrait
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNode
import io.zaltabex.domain.model.property.StringProperty
import io.zaltabex.presentation.inspector.tabs.view.TabRowInspector
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals

@OptIn(ExperimentalTestApi::class)
class TabRowInspectorTest {
    @BeforeTest
    fun setUp() = TestEnv.start()

    /** A tab row with tabs A, B, C inside a column that also holds a text-less sibling. */
    private fun tabRowInColumn(): Pair<ComposeNode, ComposeNode> {
        val column = ComposeNode.of(ColumnTrait())
        // This sibling gives the column two children, so an add or delete wrongly applied to the
        // parent would show as 3 or 1.
        column.addChild(ComposeNode.of(ColumnTrait()))
        val tabRow = ComposeNode.of(TabRowTrait())
        listOf("A", "B", "C").forEach {
            tabRow.addChild(ComposeNode.of(TabTrait(StringProperty.StringIntrinsicValue(it))))
        }
        column.addChild(tabRow)
        return column to tabRow
    }

    /**
     * Both casts assume that every child is a TabTrait with an intrinsic string. Any other child
     * throws ClassCastException.
     */
    private fun ComposeNode.tabTexts() = children.map { ((it.trait.value as TabTrait).text as StringProperty.StringIntrinsicValue).value }

    @Test
    fun addAndDeleteActOnTheListedTabRowNotItsParent() = runComposeUiTest {
        val (column, tabRow) = tabRowInColumn()
        setContent { Column { TabRowInspector(Project(), tabRow) } }

        onNodeWithText("B").assertExists()
        onNodeWithContentDescription("Add tab").performClick()
        waitForIdle()
        assertEquals(4, tabRow.children.size)
        assertEquals(2, column.children.size)
        // The added tab's label, "Tab 4", matches the new tab count of four.
        onNodeWithText("Tab 4").assertExists()

        // The second row's delete removes "B", the tab that row lists.
        onAllNodesWithContentDescription("Delete tab")[1].performClick()
        waitForIdle()
        // [A, B, C, Tab 4] minus B leaves [A, C, Tab 4], which shows the delete used the tab row's
        // own child index.
        assertEquals(listOf("A", "C", "Tab 4"), tabRow.tabTexts())
        assertEquals(2, column.children.size)
        onNodeWithText("B").assertDoesNotExist()
    }

    @Test
    fun lastTabCannotBeDeleted() = runComposeUiTest {
        val tabRow = ComposeNode.of(TabRowTrait())
        tabRow.addChild(ComposeNode.of(TabTrait(StringProperty.StringIntrinsicValue("Solo"))))
        setContent { Column { TabRowInspector(Project(), tabRow) } }

        onNodeWithText("Solo").assertExists()
        // With a single tab there is no delete control, so the inspector offers no way to empty
        // the row.
        onNodeWithContentDescription("Delete tab").assertDoesNotExist()
    }

    @Test
    fun editPopupAddsAndMovesTabsOfTheSameNode() = runComposeUiTest {
        val (column, tabRow) = tabRowInColumn()
        setContent { Column { TabRowInspector(Project(), tabRow) } }

        onNodeWithContentDescription("Edit").performClick()
        waitForIdle()
        // The popup's add button: the second "Add tab" on screen.
        onAllNodesWithContentDescription("Add tab")[1].performClick()
        waitForIdle()
        assertEquals(4, tabRow.children.size)
        assertEquals(2, column.children.size)

        // What the popup's drag calls with the list positions it shows.
        tabRow.moveTab(0, 2)
        waitForIdle()
        assertEquals(listOf("B", "C", "A", "Tab 4"), tabRow.tabTexts())
        // The moved tab's parent is still the tab row.
        assertEquals(tabRow, tabRow.children[2].parentNode)
    }
}
