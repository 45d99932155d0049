/*
 * Wraps the user id used to load shared projects.
 */
package io.zaltabex.domain.top.model

data class LoadSharedProjectsRequest(val userId: String)
