package io.zaltabex.di

import com.sunildhiman90.kmauth.core.KMAuthUser
import io.zaltabex.data.project.repository.ProjectRepositoryImpl
import io.zaltabex.domain.appstate.usecases.AppStateEditorUseCases
import io.zaltabex.domain.appstate.usecases.AppStateOperationUseCase
import io.zaltabex.domain.project.UpdateProjectUseCase
import org.koin.core.module.Module
import org.koin.dsl.module

object AppStateEditorModule: AppModule {

    override val modules: List<Module> =
        listOf(
            module(createdAtStart = false) {
                // This one instance is shared by every AppStateEditorUseCases built below.
                single<AppStateOperationUseCase> { AppStateOperationUseCase() }
                // Callers pass the signed-in KMAuthUser, or null, when resolving. Each resolution builds a
                // fresh repository and update use case bound to that user; a signed-out user saves the
                // project under its owner, as the repository does for any user.
                factory<AppStateEditorUseCases> { (kmAuth: KMAuthUser?) ->
                    val upuc = UpdateProjectUseCase(
                        ProjectRepositoryImpl(kmAuth ?: KMAuthUser(id = ""))
                    )
                    AppStateEditorUseCases(
                        updateProject = upuc,
                        appStateOperation = get()
                    )
                }
            }

        )
}
