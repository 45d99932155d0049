/*
 * Carries a repository path and the YAML text to be written there.
 */
package io.zaltabex.domain.git.model

data class WriteProjectFileRequest(
    val repoPath: String,
    val yamlContent: String
)
