/*
 * Wraps the email used to look up invitations.
 */
package io.zaltabex.domain.top.model

data class LoadInvitationsRequest(val userEmail: String)
