/*
 * Checks that findIssues flags API definitions with a blank or non-HTTP URL, in definition order,
 * while one with an https URL passes. Each issue points to the API editor, with that definition's
 * id in its context and its name in the message.
 */
package io.zaltabex.presentation.projecteditor

import io.zaltabex.domain.model.apieditor.ApiDefinition
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.issue.DestinationContext
import io.zaltabex.domain.model.project.issue.NavigatableDestination
import io.zaltabex.domain.model.project.issue.findIssues
import kotlin.test.Test
import kotlin.test.assertEquals

class ProjectIssuesTest {
    @Test
    fun apiDefinitionsWithoutAnHttpUrlAreIssuesOfTheApiEditor() {
        val blank = ApiDefinition(name = "a")
        val ftp = ApiDefinition(name = "b", url = "ftp://example.com")
        val project = Project()
        project.apiHolder.apiDefinitions.addAll(listOf(blank, ftp, ApiDefinition(name = "c", url = "https://example.com/users")))

        val issues = project.findIssues()
        // The https definition "c" yields no issue, so only the first two ids appear, in list
        // order.
        assertEquals(listOf(blank.id, ftp.id), issues.map { (it.context as DestinationContext.ApiEditorScreen).apiId })
        // All of the issues share one destination, the API editor.
        assertEquals(setOf(NavigatableDestination.ApiEditor), issues.map { it.issue.destination }.toSet())
        // The message quotes the definition's name.
        assertEquals("API \"a\" has no URL", issues.first().issue.message)
    }
}
