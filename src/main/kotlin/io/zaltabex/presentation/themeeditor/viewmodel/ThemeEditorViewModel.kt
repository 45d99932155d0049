/*
 * Applies each theme editor event in place to project.themeHolder, then saves the whole project
 * through UiBuilderUseCases. The result of each save is written to state as its error, or as no
 * error.
 */
package io.zaltabex.presentation.themeeditor.viewmodel

import com.sunildhiman90.kmauth.core.KMAuthUser
import io.zaltabex.domain.Resource
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.project.model.UpdateProjectRequest
import io.zaltabex.domain.uibuilder.usecases.UiBuilderUseCases
import io.zaltabex.presentation.mvi.MviViewModel
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf

/**
 * Edits the colour roles of [project]'s theme (the designed app's) and saves each change; the
 * canvas reads the same [io.zaltabex.domain.model.project.theme.ThemeHolder].
 */
class ThemeEditorViewModel(
    private val user: KMAuthUser?,
    private val project: Project,
) : MviViewModel<ThemeEditorContract.Event, ThemeEditorContract.State, ThemeEditorContract.Effect>(), KoinComponent {

    /**
     * Resolved lazily from Koin with the user as parameter, so the first event triggers the
     * lookup.
     */
    private val useCases: UiBuilderUseCases by inject { parametersOf(user) }

    override fun createInitialState() = ThemeEditorContract.State()

    override fun handleEvent(event: ThemeEditorContract.Event) {
        // The holder is changed synchronously before the save starts, so the saved project already
        // holds the new or removed colour.
        when (event) {
            is ThemeEditorContract.Event.OnColorChanged -> project.themeHolder.setColor(event.role, event.color)
            is ThemeEditorContract.Event.OnColorReset -> project.themeHolder.colors.remove(event.role)
        }
        // Every event, including a reset, starts its own save of the full project.
        launch {
            // Each emitted result sets exception: an Error stores its exception, and any other
            // result clears it to null.
            useCases.updateProject(UpdateProjectRequest(project, source = "ThemeEditor")).collect { result ->
                setState { copy(exception = (result as? Resource.Error)?.exception) }
            }
        }
    }
}
