package io.zaltabex.domain.model

import kotlinx.serialization.Serializable

/** Top-level navigation destinations. */
@Serializable
sealed class AppRoute {
    @Serializable
    data object Login : AppRoute()

    @Serializable
    data object Dashboard : AppRoute()
}
