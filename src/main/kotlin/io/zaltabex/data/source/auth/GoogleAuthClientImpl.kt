package io.zaltabex.data.source.auth

import java.net.URLEncoder

/** URL-encodes this string as UTF-8 with the JDK [URLEncoder] (spaces become '+'). */
private fun String.encodeURLParam(): String =
    URLEncoder.encode(this, "UTF-8")
