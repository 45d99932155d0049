/*
 * Registers the Koin definitions for the UI builder feature in three modules: shared
 * infrastructure singletons, operator singletons, and bundles of use cases. Four bundles are
 * factories that take a KMAuthUser as a parameter. Each time one is resolved, it builds a new
 * ProjectRepositoryImpl, and every use case in that bundle shares it. The settings repository, LLM
 * repository and SyncAssetsUseCase are singletons, so every bundle and every user reaches the same
 * instances. The get() calls resolve lazily, when a definition is first requested, so all three
 * modules must be loaded together.
 */
package io.zaltabex.di

import com.sunildhiman90.kmauth.core.KMAuthUser
import io.zaltabex.data.ai.LlmRepository
import io.zaltabex.data.project.repository.ProjectRepositoryImpl
import io.zaltabex.data.settings.repository.SettingsRepositoryImpl
import io.zaltabex.domain.ai.interfaces.ILlmRepository
import io.zaltabex.domain.ai.usecases.AiAssistantUseCases
import io.zaltabex.domain.ai.usecases.AiChatDialogUseCases
import io.zaltabex.domain.ai.usecases.CreateAiScreenUseCase
import io.zaltabex.domain.ai.usecases.CreateScreenPromptsUseCase
import io.zaltabex.domain.ai.usecases.HandleAiToolRequestUseCase
import io.zaltabex.domain.ai.usecases.PrepareArchitectureUseCase
import io.zaltabex.domain.ai.usecases.ToolDispatcher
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
import io.zaltabex.domain.uibuilder.usecases.ObserveAppDarkThemeUseCase
import io.zaltabex.domain.uibuilder.usecases.ObserveComposeBuilderSettingsUseCase
import io.zaltabex.domain.uibuilder.usecases.SaveAppDarkThemeUseCase
import io.zaltabex.domain.uibuilder.usecases.SaveShowBordersUseCase
import io.zaltabex.domain.uibuilder.usecases.UiBuilderOperator
import io.zaltabex.domain.uibuilder.usecases.UiBuilderUseCases
import io.zaltabex.platform.cloud.storage.GoogleCloudStorageWrapper
import io.zaltabex.platform.data.cloud.storage.repository.AssetSyncRepositoryImpl
import io.zaltabex.platform.data.cloud.storage.source.local.AssetLocalDataSource
import io.zaltabex.platform.domain.cloud.storage.interfaces.IAssetSyncRepository
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Koin module for the UI Builder feature.
 *
 * Groups all DI registrations for: platform infrastructure (cloud storage,
 * settings, LLM), UI operators, and the use-case sets for the project editor,
 * toolbar, UI builder, AI chat dialog and AI assistant.
 */
object UiBuilderModule : AppModule {

    // ── Infrastructure ────────────────────────────────────────────────────────

    private val infrastructure = module {
        // Cloud storage
        single { GoogleCloudStorageWrapper() }
        single { AssetLocalDataSource() }
        // Each get() is matched by the constructor parameter's type, so both arguments need a
        // definition in the loaded modules. A missing one fails when this singleton is first
        // requested, not when the module loads.
        single<IAssetSyncRepository> { AssetSyncRepositoryImpl(get(), get()) }
        // This is a single, so the toolbar bundle's sync, preview and code-download use cases all
        // share one instance.
        single { SyncAssetsUseCase(get()) }

        // Settings
        single<ISettingsRepository> { SettingsRepositoryImpl.getInstance() }

        // LLM
        single<ILlmRepository> { LlmRepository() }
    }

    // ── Operators ─────────────────────────────────────────────────────────────

    private val operators = module {
        // Registered as singletons so they are shared
        single { UiBuilderOperator() }
        // The dispatcher gets the same UiBuilderOperator instance as any other code that resolves
        // the operator, so work sent through the dispatcher acts on that shared operator.
        single { ToolDispatcher(get<UiBuilderOperator>()) }
    }

    // ── Use case factories ────────────────────────────────────────────────────

    private val useCases = module {
        // Project editor use-case set (factory keyed by current authenticated user)
        factory { (kmAuthUser: KMAuthUser) ->
            val projectRepository = ProjectRepositoryImpl(kmAuthUser)
            // Koin picks among these factories by return type, so the caller asks for
            // ProjectEditorUseCases and must pass the user with parametersOf. A missing parameter
            // makes resolution throw.
            ProjectEditorUseCases(
                LoadProjectUseCase(projectRepository),
                LoadSharedProjectUseCase(projectRepository),
                UpdateProjectUseCase(projectRepository),
                WriteActivityLogEntryUseCase(projectRepository)
            )
        }

        // Toolbar use-case set (factory keyed by current authenticated user)
        factory { (kmAuthUser: KMAuthUser) ->
            val projectRepository = ProjectRepositoryImpl(kmAuthUser)
            // These four use cases share the ProjectRepositoryImpl built just above, so they see
            // the same repository state within one toolbar bundle.
            val loadUseCase = LoadProjectUseCase(projectRepository)
            val loadSharedUseCase = LoadSharedProjectUseCase(projectRepository)
            val updateUseCase = UpdateProjectUseCase(projectRepository)
            val observeEditingProjectUseCase = ObserveEditingProjectUseCase(projectRepository)
            // These use cases take no dependencies and are created fresh for each bundle.
            val checkJdkUseCase = CheckJdkAvailabilityUseCase()
            val downloadJdkUseCase = DownloadJdkUseCase()
            // The Java home read and save use cases both go through the settings singleton, so a
            // save made here reaches any other holder of that repository.
            val observeJavaHomeUseCase = ObserveJavaHomeUseCase(get<ISettingsRepository>())
            val saveJavaHomeUseCase = SaveJavaHomeUseCase(get<ISettingsRepository>())
            val getAvailableDevicesUseCase = GetAvailableDevicesUseCase()
            // The same SyncAssetsUseCase singleton is used three times in this bundle: directly,
            // inside RunPreviewUseCase, and inside DownloadCodeUseCase.
            val syncAssetsUseCase = get<SyncAssetsUseCase>()
            val runPreviewUseCase = RunPreviewUseCase(get<SyncAssetsUseCase>())

            // The arguments are positional, so their order must match the ToolbarUseCases
            // constructor. Swapping two arguments of the same type would still compile.
            ToolbarUseCases(
                loadUseCase,
                loadSharedUseCase,
                updateUseCase,
                observeEditingProjectUseCase,
                checkJdkUseCase,
                downloadJdkUseCase,
                observeJavaHomeUseCase,
                saveJavaHomeUseCase,
                getAvailableDevicesUseCase,
                syncAssetsUseCase,
                runPreviewUseCase,
                DownloadCodeUseCase(get<SyncAssetsUseCase>())
            )
        }

        // UI Builder use-case set (factory keyed by current authenticated user; a signed-out user
        // saves the project under its owner, as the repository does for any user)
        factory { (kmAuthUser: KMAuthUser?) ->
            val projectRepository = ProjectRepositoryImpl(kmAuthUser ?: KMAuthUser(id = ""))
            // This bundle can only update and observe the editing project. Loading is left to the
            // editor and toolbar bundles.
            val updateUseCase = UpdateProjectUseCase(projectRepository)
            val observeEditingProjectUseCase = ObserveEditingProjectUseCase(projectRepository)
            // All four settings-based use cases here wrap the single ISettingsRepository, so theme
            // and border changes are visible across bundles.
            val observeAppDarkThemeUseCase = ObserveAppDarkThemeUseCase(get<ISettingsRepository>())
            val observeComposeBuilderSettingsUseCase = ObserveComposeBuilderSettingsUseCase(get<ISettingsRepository>())
            val saveAppDarkThemeUseCase = SaveAppDarkThemeUseCase(get<ISettingsRepository>())

            // The positional order must match the UiBuilderUseCases constructor.
            UiBuilderUseCases(
                updateUseCase,
                observeEditingProjectUseCase,
                observeAppDarkThemeUseCase,
                observeComposeBuilderSettingsUseCase,
                saveAppDarkThemeUseCase,
                SaveShowBordersUseCase(get<ISettingsRepository>())
            )
        }

        // AI chat dialog use-case set (factory keyed by current authenticated user)
        factory { (kmAuthUser: KMAuthUser) ->
            val projectRepository = ProjectRepositoryImpl(kmAuthUser)
            // This repository and its update use case belong to this chat bundle alone. Other
            // bundles resolved for the same user get their own repository.
            val updateUseCase = UpdateProjectUseCase(projectRepository)

            // Tool requests use the shared ILlmRepository singleton, so chat and assistant use
            // cases share one LLM client.
            AiChatDialogUseCases(
                updateUseCase,
                HandleAiToolRequestUseCase(get<ILlmRepository>())
            )
        }

        // AI assistant use-case set
        single {
            // Registered as a single, not a user-keyed factory. It is created once, takes no
            // KMAuthUser, and all three use cases share the ILlmRepository singleton.
            val prepareArchitectureUseCase = PrepareArchitectureUseCase(get<ILlmRepository>())
            // The positional order of the three use cases must match the AiAssistantUseCases
            // constructor.
            AiAssistantUseCases(
                prepareArchitectureUseCase,
                CreateAiScreenUseCase(get<ILlmRepository>()),
                CreateScreenPromptsUseCase(get<ILlmRepository>())
            )
        }
    }

    /**
     * The list order does not change resolution, because every get() is looked up at request time
     * across all loaded modules.
     */
    override val modules: List<Module> = listOf(infrastructure, operators, useCases)
}
