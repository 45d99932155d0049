/*
 * Holds a local branch name and whether it is the checked-out branch.
 */
package io.zaltabex.domain.git.model

data class BranchInfo(val name: String, val isCurrent: Boolean)
