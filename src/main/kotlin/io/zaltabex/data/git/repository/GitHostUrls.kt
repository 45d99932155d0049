package io.zaltabex.data.git.repository

import io.zaltabex.platform.getEnvVar

/**
 * Base URLs of the git hosts, read on each call: the setting when given (a stand-in server, or a
 * self-hosted instance), else the public host.
 * - GitHub sign-in: `zaltabex.github.url` / ZALTABEX_GITHUB_URL, default `https://github.com`
 * - GitHub API: `zaltabex.github.api.url` / ZALTABEX_GITHUB_API_URL, default `https://api.github.com`
 * - GitLab (sign-in and `/api/v4`): `zaltabex.gitlab.url` / ZALTABEX_GITLAB_URL, default `https://gitlab.com`
 */
internal fun gitHubUrl(): String = hostSetting("zaltabex.github.url", "ZALTABEX_GITHUB_URL") ?: "https://github.com"

internal fun gitHubApiUrl(): String =
    hostSetting("zaltabex.github.api.url", "ZALTABEX_GITHUB_API_URL") ?: "https://api.github.com"

internal fun gitLabUrl(): String = hostSetting("zaltabex.gitlab.url", "ZALTABEX_GITLAB_URL") ?: "https://gitlab.com"

private fun hostSetting(property: String, env: String): String? =
    (System.getProperty(property)?.takeIf { it.isNotBlank() } ?: getEnvVar(env))?.trimEnd('/')
