package io.zaltabex.network.di

import de.jensklingenberg.ktorfit.Ktorfit
import io.ktor.client.HttpClient
import io.ktor.client.plugins.api.Send
import io.ktor.client.plugins.api.createClientPlugin
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess
import io.ktor.serialization.kotlinx.json.json
import io.zaltabex.di.AppModule
import io.zaltabex.network.domain.HttpException
import io.zaltabex.network.domain.auth.interfaces.OAuthLocalDataSource
import io.zaltabex.network.domain.auth.interfaces.TokenRefresher
import io.zaltabex.network.googleApiUrl
import io.zaltabex.network.isGoogleApiUrl
import kotlinx.serialization.json.Json
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * The shared [HttpClient] (JSON both ways) and the [Ktorfit] built on it. Calls to Google APIs
 * (see [isGoogleApiUrl]) carry the kept Google session's bearer token, are sent once more with a
 * refreshed token after a 401, and throw [HttpException] for an answer outside 2xx. Other calls
 * go out as made. The session and refresher are looked up when a call is made, so this module
 * also works without the settings module.
 */
object NetworkModule : AppModule {
    override val modules: List<Module> = listOf(
        module {
            single {
                val scope = this
                HttpClient {
                    install(ContentNegotiation) { json(Json { ignoreUnknownKeys = true; explicitNulls = false }) }
                    install(googleBearerAuth({ scope.getOrNull() }, { scope.getOrNull() }))
                }
            }
            single { Ktorfit.Builder().baseUrl(googleApiUrl("www") + "/").httpClient(get<HttpClient>()).build() }
        },
    )
}

private fun googleBearerAuth(
    session: () -> OAuthLocalDataSource?,
    refresher: () -> TokenRefresher?,
) = createClientPlugin("GoogleBearerAuth") {
    on(Send) { request ->
        if (!isGoogleApiUrl(request.url.buildString())) return@on proceed(request)
        val ownHeader = request.headers.contains(HttpHeaders.Authorization)
        if (!ownHeader) {
            session()?.getSession()?.accessToken?.takeIf { it.isNotBlank() }
                ?.let { request.headers[HttpHeaders.Authorization] = "Bearer $it" }
        }
        var call = proceed(request)
        if (call.response.status == HttpStatusCode.Unauthorized && !ownHeader) {
            val token = refresher()?.refresh()
            if (token != null) {
                request.headers[HttpHeaders.Authorization] = "Bearer $token"
                call = proceed(request)
            }
        }
        val status = call.response.status
        if (!status.isSuccess()) throw HttpException(status.value, "HTTP ${status.value}: ${call.response.bodyAsText()}")
        call
    }
}
