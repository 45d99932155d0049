package io.zaltabex.network

import io.zaltabex.platform.getEnvVar

/**
 * Base URL of the Google API [service] (`firebase`, `cloudresourcemanager`, `oauth2`, ...):
 * `https://<service>.googleapis.com`, or `<setting>/<service>` when the setting
 * `zaltabex.google.apis.url` (env ZALTABEX_GOOGLE_APIS_URL) names another server for all of them.
 */
fun googleApiUrl(service: String): String =
    googleApisSetting()?.let { "${it.trimEnd('/')}/$service" } ?: "https://$service.googleapis.com"

/** True for a URL of a Google API, the calls that carry the Google account's bearer token. */
fun isGoogleApiUrl(url: String): Boolean {
    val setting = googleApisSetting()?.trimEnd('/')
    if (setting != null) return url.startsWith("$setting/")
    return Regex("""^https://[a-z0-9.-]+\.googleapis\.com(/|$)""").containsMatchIn(url)
}

private fun googleApisSetting(): String? =
    System.getProperty("zaltabex.google.apis.url")?.takeIf { it.isNotBlank() } ?: getEnvVar("ZALTABEX_GOOGLE_APIS_URL")
