/*
 * Sends DataTypeEditorViewModel events against a freshly created project and checks the shared
 * Project's data types and enums at once, then the reloaded copy once awaitSaved finds it. Tests
 * cover refused empty or duplicate type and enum names, numbered suffixes for clashing field and
 * enum value names, focus index moves after adds and deletes, and saving fields, type references
 * and enum values. The field helper reads through the focused index, so it needs a focused data
 * type.
 */
package io.zaltabex.presentation.datatype

import com.sunildhiman90.kmauth.core.KMAuthUser
import io.zaltabex.TestEnv
import io.zaltabex.data.project.repository.ProjectRepositoryImpl
import io.zaltabex.domain.model.datatype.DataField
import io.zaltabex.domain.model.datatype.DataType
import io.zaltabex.domain.model.datatype.FieldType
import io.zaltabex.domain.model.project.Project
import io.zaltabex.presentation.datatype.viewmodel.DataTypeEditorContract.Event
import io.zaltabex.presentation.datatype.viewmodel.DataTypeEditorViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue

/** The data type editor's jobs through its view model, use case, operator and the project store. */
class DataTypeEditorViewModelTest {
    private val user = KMAuthUser(id = "google:dora@example.com", name = "Dora", email = "dora@example.com")
    /**
     * Lazy, so it is built on first use in setUp, after TestEnv.start().
     */
    private val repository by lazy { ProjectRepositoryImpl(user) }
    private lateinit var project: Project
    private lateinit var vm: DataTypeEditorViewModel

    @BeforeTest
    fun setUp() {
        TestEnv.start()
        project = runBlocking { repository.createProject("Types", "com.example.types") }
        vm = DataTypeEditorViewModel(user, project)
    }

    private val dataTypes get() = project.dataTypeHolder.dataTypes
    private val enums get() = project.customEnumHolder.enumList

    /** Waits until the saved copy of the project (as a restart would load it) satisfies [check]. */
    private fun awaitSaved(check: (Project) -> Boolean): Project = runBlocking {
        // Fails after 5 seconds if the save never matches, reloading every 20 ms until then.
        withTimeout(5_000) {
            var saved = repository.loadProject(project.id)
            while (!check(saved)) {
                delay(20)
                saved = repository.loadProject(project.id)
            }
            saved
        }
    }

    @Test
    fun aDataTypeAddedWithNoSignedInUserIsSavedUnderTheProjectsOwner() {
        // With no user, the type is still saved where the project's creator loads it.
        DataTypeEditorViewModel(null, project).setEvent(Event.OnDataTypeAdded("User"))
        awaitSaved { it.dataTypeHolder.dataTypes.singleOrNull()?.className == "User" }
    }

    /**
     * Throws if no data type is focused; it returns the first field of the focused type with that
     * name.
     */
    private fun field(name: String) = dataTypes[vm.state.value.focusedDataTypeIndex!!].fields.first { it.variableName == name }

    @Test
    fun addedDataTypeIsFocusedAndSaved() {
        vm.setEvent(Event.OnDataTypeAdded("User"))
        // Each add focuses the new type, so after two adds the focus index is 1.
        vm.setEvent(Event.OnDataTypeAdded("Order"))

        assertEquals(listOf("User", "Order"), dataTypes.map { it.className })
        assertEquals(1, vm.state.value.focusedDataTypeIndex)
        val saved = awaitSaved { it.dataTypeHolder.dataTypes.size == 2 }
        // The saved list must equal the in-memory one in full, not only in size.
        assertEquals(dataTypes, saved.dataTypeHolder.dataTypes)
    }

    @Test
    fun emptyOrDuplicateDataTypeNameIsRefused() {
        vm.setEvent(Event.OnDataTypeAdded("User"))
        vm.setEvent(Event.OnDataTypeAdded("User"))
        assertEquals("Ya existe un tipo de datos llamado 'User'", vm.state.value.exception?.message)
        // Blank names are refused as empty.
        vm.setEvent(Event.OnDataTypeAdded("  "))
        assertEquals("El nombre del tipo de datos no puede estar vacío", vm.state.value.exception?.message)

        assertEquals(listOf("User"), dataTypes.map { it.className })
        // Refused adds leave the list and the focus on User unchanged.
        assertEquals(0, vm.state.value.focusedDataTypeIndex)
    }

    @Test
    fun dataTypeFromJsonKeepsItsFieldsAfterARestart() {
        val fields = listOf(
            DataField(variableName = "name", fieldType = FieldType.String()),
            DataField(variableName = "tags", fieldType = FieldType.String(isList = true)),
            DataField(variableName = "age", fieldType = FieldType.Int(), isNullable = true),
        )
        // Fields passed with the new type are kept as given, including list and nullable flags.
        vm.setEvent(Event.OnDataTypeWithFieldsAdded("Person", fields))

        assertEquals(fields, dataTypes.single().fields)
        val saved = awaitSaved { it.dataTypeHolder.dataTypes.isNotEmpty() }
        assertEquals(fields, saved.dataTypeHolder.dataTypes.single().fields)
    }

    @Test
    fun focusFollowsTheSelectedDataType() {
        vm.setEvent(Event.OnDataTypeAdded("A"))
        vm.setEvent(Event.OnDataTypeAdded("B"))
        vm.setEvent(Event.OnFocusedDataTypeIndexUpdated(0))
        assertEquals(0, vm.state.value.focusedDataTypeIndex)
    }

    @Test
    fun deletingADataTypeFromAnApiDeletesAllTypesOfThatApi() {
        // Added straight to the list, bypassing the view model; Weather and WeatherWind share an
        // apiId, while Kept has none.
        dataTypes += DataType(className = "Weather", apiId = "api-1")
        dataTypes += DataType(className = "Kept")
        dataTypes += DataType(className = "WeatherWind", apiId = "api-1")
        vm.setEvent(Event.OnFocusedDataTypeIndexUpdated(0))
        // Deleting focused Weather also removes WeatherWind, since both share an apiId, leaving
        // Kept at index 0.
        vm.setEvent(Event.OnDataTypeDeleted)

        assertEquals(listOf("Kept"), dataTypes.map { it.className })
        assertEquals(0, vm.state.value.focusedDataTypeIndex)
        awaitSaved { p -> p.dataTypeHolder.dataTypes.map { it.className } == listOf("Kept") }
        // Deleting the last type leaves no type to focus, so the index becomes null.
        vm.setEvent(Event.OnDataTypeDeleted)
        assertNull(vm.state.value.focusedDataTypeIndex)
        awaitSaved { it.dataTypeHolder.dataTypes.isEmpty() }
    }

    @Test
    fun fieldsAreAddedRenamedRetypedAndDeleted() {
        vm.setEvent(Event.OnDataTypeAdded("User"))
        vm.setEvent(Event.OnDataFieldAdded(DataField(variableName = "name")))
        // A clashing field name gets a number: the second "name" becomes name1.
        vm.setEvent(Event.OnDataFieldAdded(DataField(variableName = "name")))
        vm.setEvent(Event.OnDataFieldAdded(DataField(variableName = "email")))
        assertEquals(listOf("name", "name1", "email"), dataTypes[0].fields.map { it.variableName })

        val id = field("name1").id
        // Renaming field 1 to email clashes with field 2, so it becomes email1 and keeps its id.
        vm.setEvent(Event.OnDataFieldNameUpdated(1, "email"))
        assertEquals("email1", dataTypes[0].fields[1].variableName)
        assertEquals(id, dataTypes[0].fields[1].id)
        // Renaming a field to its own current name keeps it unchanged.
        vm.setEvent(Event.OnDataFieldNameUpdated(2, "email"))
        assertEquals("email", dataTypes[0].fields[2].variableName)

        // This event carries a FieldType and retypes field 0 to an Int list.
        vm.setEvent(Event.OnDataFieldDefaultValueUpdated(0, FieldType.Int(isList = true)))
        assertEquals(FieldType.Int(isList = true), field("name").fieldType)
        // Removes email1, leaving name and email.
        vm.setEvent(Event.OnDeleteDataField(1))

        val saved = awaitSaved { p -> p.dataTypeHolder.dataTypes.singleOrNull()?.fields?.size == 2 }
        assertEquals(listOf("name", "email"), saved.dataTypeHolder.dataTypes[0].fields.map { it.variableName })
        assertEquals(FieldType.Int(isList = true), saved.dataTypeHolder.dataTypes[0].fields[0].fieldType)
    }

    @Test
    fun fieldOfAnotherDataTypeIsSavedWithItsReference() {
        vm.setEvent(Event.OnDataTypeAdded("Address"))
        vm.setEvent(Event.OnDataTypeAdded("User"))
        val address = dataTypes[0]
        // User is focused at index 1, so the field referencing Address by id goes into User.
        vm.setEvent(Event.OnDataFieldAdded(DataField(variableName = "home", fieldType = FieldType.CustomDataType(address.id, className = "Address"))))

        // getOrNull and == true keep the predicate false, not throwing, until User's field is
        // saved.
        val saved = awaitSaved { p -> p.dataTypeHolder.dataTypes.getOrNull(1)?.fields?.isNotEmpty() == true }
        val type = assertIs<FieldType.CustomDataType>(saved.dataTypeHolder.dataTypes[1].fields.single().fieldType)
        assertEquals(address.id, type.dataTypeId)
    }

    @Test
    fun enumsAreAddedFocusedAndDeleted() {
        vm.setEvent(Event.OnEnumAdded("Color"))
        vm.setEvent(Event.OnEnumAdded("Size"))
        // The newest enum is focused.
        assertEquals(1, vm.state.value.focusedEnumIndex)
        vm.setEvent(Event.OnEnumAdded("Size"))
        assertEquals("Ya existe un enum llamado 'Size'", vm.state.value.exception?.message)

        vm.setEvent(Event.OnFocusedEnumIndexUpdated(0))
        // Deleting focused Color shifts Size to index 0, which stays focused.
        vm.setEvent(Event.OnEnumDeleted)
        assertEquals(listOf("Size"), enums.map { it.name })
        assertEquals(0, vm.state.value.focusedEnumIndex)
        val saved = awaitSaved { p -> p.customEnumHolder.enumList.map { it.name } == listOf("Size") }
        // The saved enum keeps the same id as the in-memory one.
        assertEquals(enums[0].customEnumId, saved.customEnumHolder.enumList[0].customEnumId)
    }

    @Test
    fun enumValuesAreKeptUniqueMovedAndDeleted() {
        vm.setEvent(Event.OnEnumAdded("Color"))
        // The second RED clashes and is stored as RED1.
        listOf("RED", "GREEN", "RED", "BLUE").forEach { vm.setEvent(Event.OnEnumValueAdded(it)) }
        assertEquals(listOf("RED", "GREEN", "RED1", "BLUE"), enums[0].values)

        // Confirming a value unchanged keeps it; a clash with another value gets a number.
        vm.setEvent(Event.OnEnumValueUpdated(1, "GREEN"))
        assertEquals("GREEN", enums[0].values[1])
        // BLUE already sits at index 3, so the update yields BLUE1.
        vm.setEvent(Event.OnEnumValueUpdated(2, "BLUE"))
        assertEquals("BLUE1", enums[0].values[2])

        // Swapping 0 and 3 gives BLUE, GREEN, BLUE1, RED; deleting index 2 then leaves BLUE,
        // GREEN, RED.
        vm.setEvent(Event.OnSwapEnumValueIndexes(0, 3))
        vm.setEvent(Event.OnDeleteEnumValue(2))
        assertEquals(listOf("BLUE", "GREEN", "RED"), enums[0].values)
        val saved = awaitSaved { p -> p.customEnumHolder.enumList.singleOrNull()?.values == listOf("BLUE", "GREEN", "RED") }
        assertNotNull(saved)
        // These edits must have raised refreshTick above zero at least once.
        assertTrue(vm.state.value.refreshTick > 0)
    }
}
