/*
 * Lists the Git hosting providers, each paired with a display label.
 */
package io.zaltabex.domain.git.model

/** Git hosting provider. */
enum class GitProvider(val label: String) {
    GITHUB("GitHub"),
    GITLAB("GitLab"),
    OTHER("Otro servidor")
}
