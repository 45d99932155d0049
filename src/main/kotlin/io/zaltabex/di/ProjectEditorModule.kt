package io.zaltabex.di

import com.sunildhiman90.kmauth.core.KMAuthUser
import io.zaltabex.data.project.repository.ProjectRepositoryImpl
import io.zaltabex.data.settings.repository.SettingsRepositoryImpl
import io.zaltabex.domain.project.LoadProjectUseCase
import io.zaltabex.domain.project.LoadSharedProjectUseCase
import io.zaltabex.domain.project.UpdateProjectUseCase
import io.zaltabex.domain.project.WriteActivityLogEntryUseCase
import io.zaltabex.domain.project.usecases.ObserveEditingProjectUseCase
import io.zaltabex.domain.projecteditor.usecases.ProjectEditorUseCases
import io.zaltabex.domain.settings.interfaces.ISettingsRepository
import io.zaltabex.domain.toolbar.usecases.CheckJdkAvailabilityUseCase
import io.zaltabex.domain.toolbar.usecases.DownloadCodeUseCase
import io.zaltabex.domain.toolbar.usecases.DownloadJdkUseCase
import io.zaltabex.domain.toolbar.usecases.GetAvailableDevicesUseCase
import io.zaltabex.domain.toolbar.usecases.ObserveJavaHomeUseCase
import io.zaltabex.domain.toolbar.usecases.RunPreviewUseCase
import io.zaltabex.domain.toolbar.usecases.SaveJavaHomeUseCase
import io.zaltabex.domain.toolbar.usecases.SyncAssetsUseCase
import io.zaltabex.domain.toolbar.usecases.ToolbarUseCases
import io.zaltabex.platform.cloud.storage.GoogleCloudStorageWrapper
import io.zaltabex.platform.data.cloud.storage.repository.AssetSyncRepositoryImpl
import io.zaltabex.platform.data.cloud.storage.source.local.AssetLocalDataSource
import io.zaltabex.platform.domain.cloud.storage.interfaces.IAssetSyncRepository
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Koin module for the project editor shell: the project editor and toolbar use-case sets, keyed by
 * the signed-in user, and the asset sync and settings they use.
 *
 * These are the same definitions as in UiBuilderModule (008), which also registers the UI
 * builder, AI chat and AI assistant sets and can only be loaded once those are part of the build.
 * When it is, it takes the place of this module.
 */
object ProjectEditorModule : AppModule {

    private val infrastructure = module {
        single { GoogleCloudStorageWrapper() }
        single { AssetLocalDataSource() }
        single<IAssetSyncRepository> { AssetSyncRepositoryImpl(get(), get()) }
        single { SyncAssetsUseCase(get()) }
        single<ISettingsRepository> { SettingsRepositoryImpl.getInstance() }
    }

    private val useCases = module {
        // Project editor use-case set: each resolution builds its own repository for the user.
        factory { (kmAuthUser: KMAuthUser) ->
            val projectRepository = ProjectRepositoryImpl(kmAuthUser)
            ProjectEditorUseCases(
                LoadProjectUseCase(projectRepository),
                LoadSharedProjectUseCase(projectRepository),
                UpdateProjectUseCase(projectRepository),
                WriteActivityLogEntryUseCase(projectRepository)
            )
        }

        // Toolbar use-case set: project loading and saving, the JDK, the devices, run and download.
        factory { (kmAuthUser: KMAuthUser) ->
            val projectRepository = ProjectRepositoryImpl(kmAuthUser)
            ToolbarUseCases(
                LoadProjectUseCase(projectRepository),
                LoadSharedProjectUseCase(projectRepository),
                UpdateProjectUseCase(projectRepository),
                ObserveEditingProjectUseCase(projectRepository),
                CheckJdkAvailabilityUseCase(),
                DownloadJdkUseCase(),
                ObserveJavaHomeUseCase(get<ISettingsRepository>()),
                SaveJavaHomeUseCase(get<ISettingsRepository>()),
                GetAvailableDevicesUseCase(),
                get<SyncAssetsUseCase>(),
                RunPreviewUseCase(get<SyncAssetsUseCase>()),
                DownloadCodeUseCase(get<SyncAssetsUseCase>())
            )
        }
    }

    override val modules: List<Module> = listOf(infrastructure, useCases)
}
