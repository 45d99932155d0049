package io.zaltabex.domain.firebase.model

import kotlin.text.isNotBlank

/**
 * Domain model for the “create new Google Cloud project” form.
 *
 * The user-visible [projectId] is capped at 18 characters; `-zaltabex`
 * is appended to form the full project ID.
 */
data class CreateProjectForm(
    val displayName: String = "",
    /** User-controlled prefix. Max 18 chars; `-zaltabex` is appended automatically. */
    val projectId: String = "",
) {
    /**
     * The fully-assembled GCP project ID.
     */
    val fullProjectId: String
        get() = "$projectId-zaltabex"

    /**
     * Returns an error message for [projectId] if it is non-empty but invalid,
     * or `null` if the field is empty (not yet touched) or fully valid.
     */
    fun projectIdError(): String? {
        // An untouched field shows no error, but isValid still rejects it.
        if (projectId.isEmpty()) return null
        // Checked before the regex so an over-long prefix gets this message. These rules mirror
        // isValid and must change together.
        if (projectId.length > 18) return "Maximum 18 characters"
        // Matches the full ID, so the prefix must still be valid once the suffix is added, e.g.
        // "my-app" becomes "my-app-zaltabex".
        if (!GCP_ID_REGEX.matches(fullProjectId))
            return "Lowercase letters, digits, and hyphens only. Must start with a letter and not end with a hyphen."
        return null
    }

    /**
     * Returns `true` when [displayName] is non-blank and [projectId] is non-empty
     * and passes all GCP ID validation rules.
     */
    val isValid: Boolean
        get() =
            displayName.isNotBlank() &&
                projectId.isNotEmpty() &&
                projectId.length <= 18 &&
                GCP_ID_REGEX.matches(fullProjectId)
}
