/*
 * Lists the Play testing and release tracks, each pairing an API value with a label and
 * description.
 */
package io.zaltabex.domain.mobiledeployment.model

enum class GooglePlayTrack(val apiValue: String, val displayName: String, val description: String) {
    Internal(
        apiValue    = "internal",
        displayName = "Internal testing",
        description = "Up to 100 testers. Instant publish — no review needed.",
    ),
    Alpha(
        apiValue    = "alpha",
        displayName = "Closed testing (Alpha)",
        description = "Invite-only testers via email link.",
    ),
    /**
     * Beta is the only track whose apiValue, "open", differs from its lowercased constant name.
     */
    Beta(
        apiValue    = "open",
        displayName = "Open testing (Beta)",
        description = "Any user can opt in before public release.",
    ),
    Production(
        apiValue    = "production",
        displayName = "Production",
        description = "Full public release to all users on the Play Store.",
    )
}
