/*
 * Calls ApiEditorOperator directly on an in-memory Project and checks the API definitions it adds,
 * lists and deletes, along with the result and error messages it returns.
 */
package io.zaltabex.presentation.apieditor

import io.zaltabex.domain.model.apieditor.ApiProperty
import io.zaltabex.domain.model.apieditor.Method
import io.zaltabex.domain.model.apieditor.RequestBody
import io.zaltabex.domain.model.project.Project
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue

/** The AI assistant's operations on the project's APIs. */
class ApiEditorOperatorTest {
    private val operator = ApiEditorOperator()
    private val project = Project()

    @Test
    fun addPutsParamsInTheBodyOrTheQueryByMethod() {
        // Three adds. The first is a POST whose URL is trimmed and whose comma-separated
        // parameters go into a JSON body. The second is a GET that reuses the taken name and has
        // an example response. The third has an unknown method and a body that is not valid JSON.
        operator.onAddApiDefinition(project, "createUser", "post", " https://example.com/users ", "name, age", "")
        operator.onAddApiDefinition(project, "createUser", "GET", "https://example.com/users", "q", """{"a": 1}""")
        operator.onAddApiDefinition(project, "odd", "FETCH", "https://example.com", "", "{not json")

        val (post, get, odd) = project.apiHolder.apiDefinitions
        assertEquals(Method.Post, post.method)
        assertEquals("https://example.com/users", post.url)
        assertEquals(RequestBody.JsonBody("""{"name":"{{name}}","age":"{{age}}"}"""), post.body)
        assertEquals(listOf("name", "age"), post.parameters.map { it.name })
        assertTrue(post.queryParameters.isEmpty())

        // The second add reused a taken name, so it becomes createUser1; a GET puts its params in
        // the query instead of the body.
        assertEquals("createUser1", get.name)
        assertEquals(listOf("q" to ApiProperty.StringParameter("q")), get.queryParameters)
        assertEquals(RequestBody.None, get.body)
        assertEquals("", get.exampleJsonResponse?.jsonPath)

        // An unknown method such as FETCH falls back to Get, and example JSON that cannot be
        // parsed is dropped instead of failing the add.
        assertEquals(Method.Get, odd.method)
        assertNull(odd.exampleJsonResponse)
    }

    @Test
    fun listIsYamlAndDeleteReportsUnknownIds() {
        val added = operator.onAddApiDefinition(project, "search", "GET", "https://example.com/s", "q", "")
        assertTrue(added.errorMessages.isEmpty())
        val id = project.apiHolder.apiDefinitions.single().id
        assertTrue(added.result!!.contains("id=$id"))

        val yaml = operator.onListApiDefinitions(project)
        // The listing renders each API with quoted keys, a flag for whether an example response
        // exists, and its parameter names as a list.
        assertTrue(yaml.contains("\"name\": \"search\""), yaml)
        assertTrue(yaml.contains("\"hasExampleResponse\": false"), yaml)
        assertTrue(yaml.contains("- \"q\""), yaml)

        assertEquals(listOf("API with id=nope not found."), operator.onDeleteApiDefinition(project, "nope").errorMessages)
        assertTrue(operator.onDeleteApiDefinition(project, id).errorMessages.isEmpty())
        assertTrue(project.apiHolder.apiDefinitions.isEmpty())
    }
}
