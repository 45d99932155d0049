/*
 * Fetches a user's collaboration invitations, delegating straight to the collaboration repository.
 */
package io.zaltabex.domain.top.usecases

import io.zaltabex.domain.UseCaseInOut
import io.zaltabex.domain.model.project.collaboration.InvitationRef
import io.zaltabex.domain.top.interfaces.ICollaborationRepository
import io.zaltabex.domain.top.model.LoadInvitationsRequest

open class LoadInvitationsUseCase(
    private val repository: ICollaborationRepository,
) : UseCaseInOut<LoadInvitationsRequest, List<InvitationRef>>() {

    /**
     * Invitations are matched by email, not user id, the same key accept and decline carry as
     * inviteeEmail. The list is returned as given.
     */
    override val block: suspend (LoadInvitationsRequest) -> List<InvitationRef> = { request: LoadInvitationsRequest ->
        repository.loadInvitations(request.userEmail)
    }
}
