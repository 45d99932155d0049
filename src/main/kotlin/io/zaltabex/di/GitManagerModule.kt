/*
 * Registers the Git Manager's dependencies with Koin by pairing the platform module with an inline
 * module of lazily created singletons. Local storage feeds the config repository, Ktorfit builds
 * the remote data source, and the auth repository gets its client credentials from this file's
 * constants. Every use case is then built over one shared config, repo or auth instance.
 * IGitRepository and Ktorfit are not bound here, so another loaded module, such as
 * platformGitModule(), has to provide them.
 */
package io.zaltabex.di

import de.jensklingenberg.ktorfit.Ktorfit
import io.zaltabex.data.git.repository.GitAuthRepositoryImpl
import io.zaltabex.data.git.repository.GitConfigRepositoryImpl
import io.zaltabex.data.git.source.local.GitLocalDataSource
import io.zaltabex.data.git.source.remote.GitRemoteDataSource
import io.zaltabex.data.git.source.remote._GitRemoteDataSourceProvider
import io.zaltabex.domain.git.interfaces.IGitAuthRepository
import io.zaltabex.domain.git.interfaces.IGitConfigRepository
import io.zaltabex.domain.git.interfaces.IGitLocalDataSource
import io.zaltabex.domain.git.interfaces.IGitRepository
import io.zaltabex.domain.git.usecases.CommitUseCase
import io.zaltabex.domain.git.usecases.CreateBranchUseCase
import io.zaltabex.domain.git.usecases.DeleteBranchUseCase
import io.zaltabex.domain.git.usecases.GitUseCases
import io.zaltabex.domain.git.usecases.LoadGitConfigUseCase
import io.zaltabex.domain.git.usecases.LoadRepositoriesUseCase
import io.zaltabex.domain.git.usecases.OpenGitRepoUseCase
import io.zaltabex.domain.git.usecases.PollGitHubTokenUseCase
import io.zaltabex.domain.git.usecases.PollGitLabTokenUseCase
import io.zaltabex.domain.git.usecases.PushUseCase
import io.zaltabex.domain.git.usecases.ForceSwitchBranchUseCase
import io.zaltabex.domain.git.usecases.ReadProjectInBranchUseCase
import io.zaltabex.domain.git.usecases.StashAndSwitchUseCase
import io.zaltabex.domain.git.usecases.RestoreToCommitUseCase
import io.zaltabex.domain.git.usecases.SaveGitConfigUseCase
import io.zaltabex.domain.git.usecases.StartGitHubAuthUseCase
import io.zaltabex.domain.git.usecases.StartGitLabAuthUseCase
import io.zaltabex.domain.git.usecases.SwitchBranchUseCase
import io.zaltabex.domain.git.usecases.ValidateTokenUseCase
import io.zaltabex.domain.git.usecases.WriteProjectFileUseCase
import io.zaltabex.platform.getOrCreateDataStore
import org.koin.core.module.Module
import org.koin.dsl.module

/** Koin modules for the Git Manager. */
object GitManagerModule : AppModule {
    /**
     * The platform module comes first, and the inline module's get() calls are resolved from the
     * whole Koin graph whenever a singleton is first requested.
     */
    override val modules: List<Module> = listOf(
        platformGitModule(),

        module {
            // Local
            single { GitLocalDataSource(getOrCreateDataStore()) }
            // The interface binding returns the concrete singleton, so both types resolve to one
            // GitLocalDataSource and one DataStore handle rather than two.
            single<IGitLocalDataSource> { get<GitLocalDataSource>() }

            // Config
            single<IGitConfigRepository> { GitConfigRepositoryImpl(get()) }

            // Network
            single<GitRemoteDataSource> {
                // A Ktorfit instance must be bound elsewhere, or the first request for
                // GitRemoteDataSource fails. The generated provider supplies the implementation of
                // the declared endpoints.
                get<Ktorfit>()
                    .create(_GitRemoteDataSourceProvider())
            }

            // Auth
            single<IGitAuthRepository> {
                // The arguments are positional. The GitLab client id and secret are both Strings,
                // so swapping them still compiles but breaks authentication.
                GitAuthRepositoryImpl(
                    get(),
                    GITHUB_CLIENT_ID,
                    GITLAB_CLIENT_ID,
                    GITLAB_CLIENT_SECRET,
                )
            }

            // Use cases
            single<GitUseCases> {
                // These three dependencies are resolved once, when GitUseCases is first built, so
                // all of its use cases share the same instances.
                val config: IGitConfigRepository = get()
                val repo: IGitRepository = get()
                val auth: IGitAuthRepository = get()

                // The use cases are passed by position and must follow the GitUseCases
                // constructor's parameter order.
                GitUseCases(
                    LoadGitConfigUseCase(config),
                    SaveGitConfigUseCase(config),
                    OpenGitRepoUseCase(repo),
                    CommitUseCase(repo),
                    PushUseCase(repo),
                    SwitchBranchUseCase(repo),
                    CreateBranchUseCase(repo),
                    DeleteBranchUseCase(repo),
                    RestoreToCommitUseCase(repo),
                    WriteProjectFileUseCase(repo),
                    StartGitHubAuthUseCase(auth),
                    StartGitLabAuthUseCase(auth),
                    PollGitHubTokenUseCase(auth),
                    PollGitLabTokenUseCase(auth),
                    ValidateTokenUseCase(auth),
                    LoadRepositoriesUseCase(auth),
                    ReadProjectInBranchUseCase(repo),
                    StashAndSwitchUseCase(repo),
                    ForceSwitchBranchUseCase(repo),
                )
            }
        },
    )
}

/**
 * These file-private compile-time constants exist only for the GitAuthRepositoryImpl construction
 * above.
 */
private const val GITHUB_CLIENT_ID = "YOUR_GITHUB_CLIENT_ID"
private const val GITLAB_CLIENT_ID = "YOUR_GITLAB_CLIENT_ID"
private const val GITLAB_CLIENT_SECRET = "YOUR_GITLAB_CLIENT_SECRET"
