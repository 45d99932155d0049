package io.zaltabex.di

import com.sunildhiman90.kmauth.core.KMAuthUser

import io.zaltabex.data.project.repository.ProjectRepositoryImpl
import io.zaltabex.data.repository.CollaborationRepositoryImpl
import io.zaltabex.data.repository.NoOpPresenceRepository
import io.zaltabex.data.repository.PresenceRepositoryImpl
import io.zaltabex.domain.collaboration.interfaces.CollaborationRepository
import io.zaltabex.domain.collaboration.usecases.CollaborationUseCases
import io.zaltabex.domain.collaboration.usecases.InviteCollaboratorUseCase
import io.zaltabex.domain.collaboration.usecases.RemoveCollaboratorUseCase
import io.zaltabex.domain.collaboration.usecases.UpdateCollaboratorRoleUseCase
import io.zaltabex.domain.contentsync.usecases.BroadcastContentChangeUseCase
import io.zaltabex.domain.contentsync.usecases.ObserveContentChangesUseCase
import io.zaltabex.domain.presence.interfaces.PresenceRepository
import io.zaltabex.domain.presence.usecases.BroadcastCursorPositionUseCase
import io.zaltabex.domain.presence.usecases.LeavePresenceChannelUseCase
import io.zaltabex.domain.presence.usecases.ObserveRemoteCursorsUseCase
import io.zaltabex.domain.presence.usecases.PresenceUseCases
import io.zaltabex.domain.project.ClearActivityLogUseCase
import io.zaltabex.domain.project.LoadActivityLogUseCase
import io.zaltabex.ui.color.avatarColorFor
import io.github.jan.supabase.SupabaseClient

import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * Binds the collaboration and live presence use cases.
 *
 * [CollaborationRepository] is backed by [CollaborationRepositoryImpl] wrapping a
 * [ProjectRepositoryImpl] constructed here directly.
 * [PresenceRepository] uses a dedicated Supabase Realtime client, or a no-op
 * implementation when Supabase is not configured.
 */
object CollaborationModule : AppModule {
    override val modules = listOf(
        module {
            // Realtime-only Supabase client for live presence cursors.
            // Not registered when Supabase is not configured (Koin keeps no null singles).
            buildRealtimeSupabaseClient()?.let { client ->
                single<SupabaseClient>(named("realtimeSupabaseClient")) { client }
            }

            // A factory, so every resolution builds fresh repositories for the authUser passed in
            // as a parameter.
            factory<CollaborationUseCases> { (authUser: KMAuthUser) ->
                // Share a single ProjectRepositoryImpl instance between the collaboration
                // repository and the activity-log use cases.
                val projectRepo = ProjectRepositoryImpl(authUser)
                val repo: CollaborationRepository = CollaborationRepositoryImpl(projectRepo)
                CollaborationUseCases(
                    inviteCollaborator = InviteCollaboratorUseCase(repo),
                    removeCollaborator = RemoveCollaboratorUseCase(repo),
                    updateCollaboratorRole = UpdateCollaboratorRoleUseCase(repo),
                    loadActivityLog = LoadActivityLogUseCase(projectRepo),
                    clearActivityLog = ClearActivityLogUseCase(projectRepo),
                )
            }

            // authUser is nullable here, unlike the collaboration factory, so users who are not
            // signed in still get presence.
            factory<PresenceUseCases> { (authUser: KMAuthUser?) ->
                val realtimeClient: SupabaseClient? = getOrNull(named("realtimeSupabaseClient"))
                // Use the injected Supabase client when available; fall back to NoOp when
                // not configured.
                val repo: PresenceRepository = if (realtimeClient != null) {
                    // Every signed-out participant passes the same id, so all of them get the same
                    // colour.
                    val participantId = authUser?.id ?: "anonymous"
                    PresenceRepositoryImpl(
                        realtimeClient,
                        authUser,
                        avatarColorFor(participantId).toHex(),
                    )
                } else {
                    NoOpPresenceRepository()
                }
                // All five use cases share one repository, so leaving the channel acts on the same
                // instance that broadcasts and observes.
                PresenceUseCases(
                    observeRemoteCursors = ObserveRemoteCursorsUseCase(repo),
                    broadcastCursorPosition = BroadcastCursorPositionUseCase(repo),
                    leavePresenceChannel = LeavePresenceChannelUseCase(repo),
                    observeContentChanges = ObserveContentChangesUseCase(repo),
                    broadcastContentChange = BroadcastContentChangeUseCase(repo),
                )
            }
        }
    )
}
