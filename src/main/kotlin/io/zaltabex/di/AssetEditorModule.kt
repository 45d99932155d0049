package io.zaltabex.di

import com.sunildhiman90.kmauth.core.KMAuthUser
import io.zaltabex.data.project.repository.ProjectRepositoryImpl
import io.zaltabex.domain.asset.usecases.AssetEditorUseCases
import io.zaltabex.domain.asset.usecases.DeleteAssetUseCase
import io.zaltabex.domain.asset.usecases.UploadAssetUseCase
import io.zaltabex.domain.project.UpdateProjectUseCase
import io.zaltabex.platform.cloud.storage.GoogleCloudStorageWrapper
import io.zaltabex.platform.data.cloud.storage.source.local.AssetLocalDataSource
import org.koin.core.module.Module
import org.koin.dsl.module

object AssetEditorModule : AppModule {
    override val modules: List<Module> = listOf(module {

        single { GoogleCloudStorageWrapper() }

        single { AssetLocalDataSource() }

        // Koin resolves both arguments by type the first time this single is requested.
        single { UploadAssetUseCase(get(), get()) }

        single { DeleteAssetUseCase(get(), get()) }

        // The signed-in user is passed as a parameter when the use cases are requested
        factory { (kmAuthUser: KMAuthUser?) ->

            // A signed-out user saves the project under its owner, as the repository does for any user.
            val upuc = UpdateProjectUseCase(ProjectRepositoryImpl(kmAuthUser ?: KMAuthUser(id = "")))

            // Each request builds a new repository and UpdateProjectUseCase bound to the given
            // user. The upload and delete use cases are the shared singletons registered above.
            AssetEditorUseCases(upuc, uploadAsset = get(), deleteAsset = get())
        }
    })
}
