/*
 * Drives DataTypeEditorContent in a Compose UI test with a real DataTypeEditorViewModel and
 * project, finding nodes by test tag. The content receives the view model's state collected as
 * Compose state and its setEvent as callback, so clicks become events. Assertions read both the
 * drawn nodes and the shared Project. The steps build on each other in one order: Address becomes
 * data type 0 and User data type 1, and the index-based checks rely on that.
 */
package io.zaltabex.presentation.datatype

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.runComposeUiTest
import com.sunildhiman90.kmauth.core.KMAuthUser
import io.zaltabex.TestEnv
import io.zaltabex.data.project.repository.ProjectRepositoryImpl
import io.zaltabex.domain.model.datatype.FieldType
import io.zaltabex.presentation.datatype.view.DataTypeEditorContent
import io.zaltabex.presentation.datatype.viewmodel.DataTypeEditorViewModel
import kotlinx.coroutines.runBlocking
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals

/** The data type editor's screen on its view model, drawn off-screen. */
@OptIn(ExperimentalTestApi::class)
class DataTypeEditorScreenTest {
    private val user = KMAuthUser(id = "google:rui@example.com")

    @BeforeTest
    fun setUp() = TestEnv.start()

    @Test
    fun dialogsAddATypeOneFromJsonAFieldAndAnEnumValue() = runComposeUiTest {
        val project = runBlocking { ProjectRepositoryImpl(user).createProject("Screen", "com.example.screen") }
        val vm = DataTypeEditorViewModel(user, project)
        setContent {
            MaterialTheme {
                val state by vm.state.collectAsState()
                DataTypeEditorContent(project, state, vm::setEvent)
            }
        }

        onNodeWithTag("add-datatype").performClick()
        onNodeWithTag("name-input").performTextInput("Address")
        // Enter in the name dialog confirms it, without a button click.
        onNodeWithTag("name-input").performKeyInput { pressKey(Key.Enter) }
        onNodeWithTag("datatype:Address").assertIsDisplayed()

        onNodeWithTag("add-datatype-json").performClick()
        onNodeWithTag("json-name-input").performTextInput("User")
        onNodeWithTag("json-input").performTextInput("""{"first_name": "Ana", "age": 30}""")
        onNodeWithTag("confirm-json").performClick()
        // The type made from JSON is shown focused, with its keys already turned into camelCase
        // fields.
        onNodeWithTag("datatype-title").assertIsDisplayed()
        onNodeWithTag("field:firstName").assertIsDisplayed()
        onNodeWithTag("field:age").assertIsDisplayed()

        // Enter in the add-field dialog adds the field once.
        onNodeWithTag("add-field").performClick()
        onNodeWithTag("field-name-input").performTextInput("home")
        // Enter confirms the add-field dialog; the list check below proves the field was added
        // exactly once.
        onNodeWithTag("field-name-input").performKeyInput { pressKey(Key.Enter) }
        onNodeWithTag("field:home").assertIsDisplayed()
        // Index 1 is User, the type built from JSON, which is focused at this point.
        assertEquals(listOf("firstName", "age", "home"), project.dataTypeHolder.dataTypes[1].fields.map { it.variableName })

        // The new field is made an Address; its arrow opens the Address type.
        onNodeWithTag("field-type:2").performClick()
        onNodeWithTag("type-option:Address").performClick()
        // The field now points at the Address type by id and class name.
        assertEquals(FieldType.CustomDataType(project.dataTypeHolder.dataTypes[0].id, false, "Address"), project.dataTypeHolder.dataTypes[1].fields[2].fieldType)
        onNodeWithTag("field-goto:2").performClick()
        // The go-to arrow moves focus to index 0, Address.
        assertEquals(0, vm.state.value.focusedDataTypeIndex)

        // Focus goes back to User, so field-delete:0 targets firstName.
        onNodeWithTag("datatype:User").performClick()
        onNodeWithTag("field-delete:0").performClick()
        onNodeWithTag("confirm-delete").performClick()
        // Lets the delete settle before the project is read.
        waitForIdle()
        assertEquals(listOf("age", "home"), project.dataTypeHolder.dataTypes[1].fields.map { it.variableName })

        onNodeWithTag("tab:Enum").performClick()
        onNodeWithTag("add-enum").performClick()
        onNodeWithTag("name-input").performTextInput("Color")
        // This dialog is confirmed with its button rather than Enter.
        onNodeWithTag("confirm-name").performClick()
        onNodeWithTag("new-enum-value").performTextInput("RED")
        onNodeWithTag("add-enum-value").performClick()
        onNodeWithTag("enum-value:RED").assertIsDisplayed()
        // The value lands in the project's only enum.
        assertEquals(listOf("RED"), project.customEnumHolder.enumList.single().values)
    }
}
