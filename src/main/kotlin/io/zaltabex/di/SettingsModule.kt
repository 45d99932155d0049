/*
 * Registers the Koin definitions for Google sign-in, token refresh, Firebase and GCP project
 * management, and app asset storage. The definitions form three layers: data sources, then the
 * repository and token refresher built on them, then the use cases. Each layer pulls what it needs
 * from the container with get(). The per-user use cases are factories that take a KMAuthUser (or a
 * user id) at resolution time and pass it down to nested definitions through parametersOf. The
 * exposed module list adds these three modules to the network modules.
 */
package io.zaltabex.di

import com.sunildhiman90.kmauth.core.KMAuthUser

import de.jensklingenberg.ktorfit.Ktorfit

import io.zaltabex.data.project.repository.ProjectRepositoryImpl
import io.zaltabex.data.repository.auth.GoogleTokenRefresherImpl
import io.zaltabex.data.repository.firebase.FirebaseRepositoryImpl
import io.zaltabex.data.settings.repository.SettingsRepositoryImpl
import io.zaltabex.data.source.appassets.CloudAssetStorageImpl
import io.zaltabex.data.source.appassets.LocalAssetStorageImpl
import io.zaltabex.data.source.firebase.local.FirebaseAuthLocalDataSourceImpl
import io.zaltabex.data.source.firebase.remote.createFirebaseAppRemoteDataSource
import io.zaltabex.data.source.firebase.remote.createFirebaseProjectRemoteDataSource
import io.zaltabex.data.source.firebase.remote.createGcpProjectRemoteDataSource
import io.zaltabex.domain.appassets.interfaces.CloudAssetStorage
import io.zaltabex.domain.appassets.interfaces.LocalAssetStorage
import io.zaltabex.domain.appassets.usecases.UpdateAppAssetsUseCase
import io.zaltabex.domain.appassets.usecases.UploadAndSaveAssetUseCase
import io.zaltabex.domain.appassets.usecases.UploadAssetUseCase
import io.zaltabex.domain.environments.usecases.EnvironmentsUseCase
import io.zaltabex.domain.firebase.interfaces.FirebaseRepository
import io.zaltabex.domain.firebase.interfaces.GoogleAuthClient
import io.zaltabex.domain.firebase.usecases.AddFirebaseAndConnectUseCase
import io.zaltabex.domain.firebase.usecases.AddFirebaseToProjectUseCase
import io.zaltabex.domain.firebase.usecases.AuthSessionUseCase
import io.zaltabex.domain.firebase.usecases.ConnectFirebaseProjectUseCase
import io.zaltabex.domain.firebase.usecases.CreateAndConnectFirebaseProjectUseCase
import io.zaltabex.domain.firebase.usecases.CreateGcpProjectUseCase
import io.zaltabex.domain.firebase.usecases.GetFirebaseProjectUseCase
import io.zaltabex.domain.firebase.usecases.ListFirebaseProjectsUseCase
import io.zaltabex.domain.firebase.usecases.ListGcpProjectsUseCase
import io.zaltabex.domain.firebase.usecases.RefreshTokenUseCase
import io.zaltabex.domain.firebase.usecases.RegisterAndroidAppUseCase
import io.zaltabex.domain.firebase.usecases.RegisterFirebaseAppsUseCase
import io.zaltabex.domain.firebase.usecases.RegisterIosAppUseCase
import io.zaltabex.domain.firebase.usecases.RegisterWebAppUseCase
import io.zaltabex.domain.firebase.usecases.SignInWithGoogleUseCase
import io.zaltabex.domain.googlemaps.usecases.UpdateGoogleMapsUseCase
import io.zaltabex.domain.platform.usecases.UpdatePlatformUseCase
import io.zaltabex.domain.preferences.usecases.UpdatePreferencesUseCase
import io.zaltabex.domain.project.UpdateProjectUseCase
import io.zaltabex.network.di.NetworkModule
import io.zaltabex.network.domain.auth.interfaces.OAuthLocalDataSource
import io.zaltabex.network.domain.auth.interfaces.TokenRefresher
import io.zaltabex.platform.getOrCreateDataStore
import io.zaltabex.platform.cloud.storage.GoogleCloudStorageWrapper
import io.zaltabex.platform.data.cloud.storage.source.local.AssetLocalDataSource
import io.ktor.client.HttpClient
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.kotlinx.json.json

import kotlinx.serialization.json.Json

import org.koin.core.module.Module
import org.koin.core.parameter.parametersOf
import org.koin.dsl.module

// ── Auth & project management wiring ──────────────────────────────────────────

object SettingsModule: AppModule{

        /**
         * Singletons here are created lazily on first resolution and then shared for the life of
         * the Koin application.
         */
        private val dataSource = module {
            // Bound to the interface so GoogleTokenRefresherImpl's oAuthLocalDataSource = get()
            // resolves to this DataStore-backed instance.
            single<OAuthLocalDataSource> { FirebaseAuthLocalDataSourceImpl(getOrCreateDataStore()) }
            // Koin caches whatever getInstance returns, so every resolution receives that same
            // object.
            single { SettingsRepositoryImpl.getInstance() }

            // Remote data sources created through Ktorfit
            single { get<Ktorfit>().createFirebaseProjectRemoteDataSource() }
            // The Ktorfit extensions register under their return types, and
            // FirebaseRepositoryImpl's untyped get() calls are matched by those types.
            single { get<Ktorfit>().createGcpProjectRemoteDataSource() }
            single { get<Ktorfit>().createFirebaseAppRemoteDataSource() }


            single<CloudAssetStorage> {
                CloudAssetStorageImpl(GoogleCloudStorageWrapper())
            }
            single<LocalAssetStorage> {
                LocalAssetStorageImpl(AssetLocalDataSource())
            }

            // Bound as GoogleAuthClient so SignInWithGoogleUseCase's authClient = get() can find
            // it.
            single<GoogleAuthClient> { provideGoogleAuthClient() }
        }

        private val repository = module {
            // This singleton is shared by the token refresher and SignInWithGoogleUseCase, since
            // both resolve authSession from here.
            single { AuthSessionUseCase(get()) }
            // Builds its own HttpClient instead of the container's, with ignoreUnknownKeys so
            // extra fields in a JSON response do not fail decoding.
            single<TokenRefresher> {
                GoogleTokenRefresherImpl(
                    oAuthLocalDataSource = get(),
                    authSession = get(),
                    httpClient = HttpClient { install(ContentNegotiation) { json(Json { ignoreUnknownKeys = true }) } },
                )
            }

            // httpClient = get() takes the container's HttpClient, not the one created for the
            // token refresher above.
            single<FirebaseRepository> {
                FirebaseRepositoryImpl(
                    httpClient = get(),
                    firebaseProjectRemoteDataSource = get(),
                    gcpProjectRemoteDataSource = get(),
                    firebaseAppRemoteDataSource = get(),
                )
            }
        }

        private val useCases = module {
            // ── Core Firebase App use cases ────────────────────────────────────
            single { RegisterAndroidAppUseCase(get()) }
            single { RegisterIosAppUseCase(get()) }
            single { RegisterWebAppUseCase(get()) }
            // The explicit type arguments keep each constructor slot bound to the matching
            // platform use case rather than relying on inference.
            single { RegisterFirebaseAppsUseCase(get<RegisterAndroidAppUseCase>(), get<RegisterIosAppUseCase>(), get<RegisterWebAppUseCase>())}
            single { RefreshTokenUseCase(get()) }

            // ── Auth & project management use cases ────────────────────────────
            single { ListFirebaseProjectsUseCase(get()) }
            single { ListGcpProjectsUseCase(get()) }
            single { GetFirebaseProjectUseCase(get()) }
            single { AddFirebaseToProjectUseCase(get()) }
            single { CreateGcpProjectUseCase(get()) }
            single { SignInWithGoogleUseCase(authClient = get(), authSession = get()) }

            // User-scoped use cases
            factory { (kmAuthUser: KMAuthUser) -> UpdateProjectUseCase(ProjectRepositoryImpl(kmAuthUser)) }
            // The third dependency is resolved with the same user forwarded, so a nested
            // user-scoped definition receives it; the first two come from the singletons.
            factory { (kmAuthUser: KMAuthUser) -> ConnectFirebaseProjectUseCase(get(), get(), get { parametersOf(kmAuthUser) }) }
            factory { (kmAuthUser: KMAuthUser) -> AddFirebaseAndConnectUseCase(get(), get { parametersOf(kmAuthUser) }) }
            factory { (kmAuthUser: KMAuthUser) -> CreateAndConnectFirebaseProjectUseCase(get(), get { parametersOf(kmAuthUser) }) }


            // Takes a plain String id rather than a KMAuthUser, so callers must pass the id
            // itself.
            factory { (userId: String) -> UploadAssetUseCase(get<CloudAssetStorage>(), get(), userId) }
            // Passes kmAuthUser.id to reach the String-parameter factory above. For a user whose
            // id is "u1", this yields UploadAssetUseCase(cloudStorage, ..., "u1"). Passing the
            // whole user there would not match the declared String parameter.
            factory { (kmAuthUser: KMAuthUser) -> UploadAndSaveAssetUseCase(get { parametersOf(kmAuthUser.id) }, get { parametersOf(kmAuthUser) }) }
            // Each of these factories forwards the same user, so the use case and its user-scoped
            // dependency refer to one account.
            factory { (kmAuthUser: KMAuthUser) -> UpdateAppAssetsUseCase(get { parametersOf(kmAuthUser) }) }
            factory { (kmAuthUser: KMAuthUser) -> UpdatePreferencesUseCase(get { parametersOf(kmAuthUser) }) }
            factory { (kmAuthUser: KMAuthUser) -> UpdatePlatformUseCase(get { parametersOf(kmAuthUser) }) }
            factory { (kmAuthUser: KMAuthUser) -> EnvironmentsUseCase(get { parametersOf(kmAuthUser) }) }
            factory { (kmAuthUser: KMAuthUser) -> UpdateGoogleMapsUseCase(get { parametersOf(kmAuthUser) }) }
        }

    /**
     * The network modules come first, and the combined list is what the application loads, so
     * anything resolved here from those modules, such as Ktorfit, must be defined there.
     */
    override val modules: List<Module> = NetworkModule.modules + listOf(
                dataSource,
                repository,
                useCases,
        )

}
