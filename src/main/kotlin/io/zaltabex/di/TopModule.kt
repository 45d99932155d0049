/*
 * A Koin module that registers three ways to build use-case bundles. The top-screen bundle is a
 * factory that needs a KMAuthUser parameter. It builds one ProjectRepositoryImpl for that user and
 * shares it between the project use cases and the collaboration adapter. The account-settings
 * bundle is also a factory, and both bundles take their settings repository from the container.
 * The app-level bundle is a single, so one user saver and one project saver serve every caller for
 * the life of the container.
 */
package io.zaltabex.di

import com.sunildhiman90.kmauth.core.KMAuthUser
import io.zaltabex.data.project.repository.ProjectRepositoryImpl
import io.zaltabex.data.settings.repository.SettingsRepositoryImpl
import io.zaltabex.data.top.repository.CollaborationRepositoryImpl
import io.zaltabex.domain.app.usecases.AppUseCases
import io.zaltabex.domain.app.usecases.LoadSavedUserUseCase
import io.zaltabex.domain.app.usecases.LogOutUseCase
import io.zaltabex.domain.app.usecases.SaveUserUseCase
import io.zaltabex.domain.app.usecases.SignInWithAppleUseCase
import io.zaltabex.domain.app.usecases.SignInWithGoogleUseCase
import io.zaltabex.domain.app.usecases.SignInWithSupabaseUseCase
import io.zaltabex.domain.project.CreateProjectUseCase
import io.zaltabex.domain.project.DeleteProjectUseCase
import io.zaltabex.domain.project.LoadProjectListUseCase
import io.zaltabex.domain.project.LoadProjectUseCase
import io.zaltabex.domain.project.UpdateProjectUseCase
import io.zaltabex.domain.top.interfaces.ICollaborationRepository
import io.zaltabex.domain.top.usecases.AcceptInvitationUseCase
import io.zaltabex.domain.top.usecases.AccountSettingsUseCases
import io.zaltabex.domain.top.usecases.DeclineInvitationUseCase
import io.zaltabex.domain.top.usecases.LoadInvitationsUseCase
import io.zaltabex.domain.top.usecases.LoadSharedProjectsUseCase
import io.zaltabex.domain.top.usecases.ObserveSettingsUseCase
import io.zaltabex.domain.top.usecases.SaveDarkThemeUseCase
import io.zaltabex.domain.top.usecases.TopScreenUseCases
import io.zaltabex.platform.createLocalUserSaver
import io.zaltabex.platform.datastore.LocalFirstProjectSaver
import org.koin.dsl.module

object TopModule : AppModule {
    /**
     * The list holds one module with three definitions: two factories and one single.
     */
    override val modules = listOf(module {
        // ── Top Screen ───────────────────────────────────────────────────────────
        factory { (user: KMAuthUser) ->
            val projectRepo = ProjectRepositoryImpl(user)
            // The adapter wraps the same projectRepo instance that the project use cases use. Both
            // groups of use cases therefore act on one repository for this user, and each
            // resolution gets a fresh pair.
            val collaborationRepo: ICollaborationRepository = CollaborationRepositoryImpl(projectRepo)
            // This lookup uses the concrete SettingsRepositoryImpl type, so it must be registered
            // under that exact type or building the bundle fails.
            val settingsRepository = get<SettingsRepositoryImpl>()
            TopScreenUseCases(
                createProject = CreateProjectUseCase(projectRepo),
                deleteProject = DeleteProjectUseCase(projectRepo),
                loadProject = LoadProjectUseCase(projectRepo),
                loadProjectList = LoadProjectListUseCase(projectRepo),
                updateProject = UpdateProjectUseCase(projectRepo),
                loadInvitations = LoadInvitationsUseCase(collaborationRepo),
                loadSharedProjects = LoadSharedProjectsUseCase(collaborationRepo),
                acceptInvitation = AcceptInvitationUseCase(collaborationRepo),
                declineInvitation = DeclineInvitationUseCase(collaborationRepo),
                observeSettings = ObserveSettingsUseCase(settingsRepository),
            )
        }

        // ── Account Settings Screen ─────────────────────────────────────────────
        factory {
            // This is the same lookup as on the top screen. Both screens therefore use the
            // settings instance the container provides, and for that instance a saved dark theme
            // appears through observeSettings.
            val settingsRepository = get<SettingsRepositoryImpl>()
            AccountSettingsUseCases(
                observeSettings = ObserveSettingsUseCase(settingsRepository),
                saveDarkTheme = SaveDarkThemeUseCase(settingsRepository),
            )
        }

        // ── App-level ────────────────────────────────────────────────────────────
        single {
            // The single block runs once. Loading, saving and logging out then all go through this
            // one user saver.
            val userRepository = createLocalUserSaver()
            // Only logOut receives the project saver, next to the user saver. The sign-in use
            // cases are built without any dependencies.
            val projectSaver = LocalFirstProjectSaver()
            AppUseCases(
                loadSavedUser = LoadSavedUserUseCase(userRepository),
                saveUser = SaveUserUseCase(userRepository),
                logOut = LogOutUseCase(userRepository, projectSaver),
                signInWithGoogle = SignInWithGoogleUseCase(),
                signInWithApple = SignInWithAppleUseCase(),
                signInWithSupabase = SignInWithSupabaseUseCase(),
            )
        }
    })
}
