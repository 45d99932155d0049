/*
 * Registers a Koin factory that assembles the string editor's use cases, wiring a project
 * repository bound to the supplied signed-in user, an LLM-backed translator and a string resource
 * operator.
 */
package io.zaltabex.di

import com.sunildhiman90.kmauth.core.KMAuthUser
import io.zaltabex.data.ai.LlmRepository
import io.zaltabex.data.project.repository.ProjectRepositoryImpl
import io.zaltabex.data.stringeditor.StringResourceEditorOperator
import io.zaltabex.domain.ai.TranslateStringsUseCase
import io.zaltabex.domain.project.UpdateProjectUseCase
import io.zaltabex.domain.stringeditor.usecases.StringEditorUseCases
import io.zaltabex.domain.stringeditor.usecases.StringResourceOperationUseCase
import org.koin.core.module.Module
import org.koin.dsl.module

object StringEditorModule : AppModule {
    /**
     * Because this is a factory, each injection builds new use cases and a new repository, so
     * every request must pass the user as a parameter, for example with parametersOf.
     */
    override val modules: List<Module> = listOf(
        module {
            // The signed-in user is passed as the first injection parameter.
            factory<StringEditorUseCases> { (user: KMAuthUser) ->
                StringEditorUseCases(
                    updateProject = UpdateProjectUseCase(ProjectRepositoryImpl(user = user)),
                    translateStrings = TranslateStringsUseCase(LlmRepository()),
                    stringResourceOperation = StringResourceOperationUseCase(StringResourceEditorOperator()),
                )
            }
        }
    )
}
