package io.zaltabex.di

import com.sunildhiman90.kmauth.core.KMAuthUser
import io.zaltabex.data.project.repository.ProjectRepositoryImpl
import io.zaltabex.domain.datatype.usecases.DataTypeEditorUseCases
import io.zaltabex.domain.datatype.usecases.DataTypeOperationUseCase
import io.zaltabex.domain.project.UpdateProjectUseCase
import org.koin.core.module.Module
import org.koin.dsl.module

object DataTypeEditorModule : AppModule {

    private val moduleList = listOf(
        module {
            // Created once and shared by every use-case set the factory below builds.
            single {
                DataTypeOperationUseCase()
            }
            // The signed-in user, or null, is passed as the first definition parameter; a signed-out
            // user saves the project under its owner, as the repository does for any user.
            factory { (kmAuth: KMAuthUser?) ->
                val upuc: UpdateProjectUseCase = UpdateProjectUseCase(ProjectRepositoryImpl(kmAuth ?: KMAuthUser(id = "")))
                // Each resolution builds a new repository and UpdateProjectUseCase tied to the
                // given user. get() fills the second argument from this container.
                DataTypeEditorUseCases(upuc, get())
            }
        }
    )

    override val modules: List<Module>
        get() = moduleList
}
