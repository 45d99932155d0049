/*
 * Registers the mobile-deployment repositories with Koin as singletons and builds one facade that
 * bundles seven use cases, each made by hand from those repositories. The config repository feeds
 * loading, both saves, upload and both deploy use cases. The storage repository feeds upload, both
 * deploys and the AAB download. Because both bindings are single, every use case inside the facade
 * shares the same two repository instances.
 */
package io.zaltabex.di

import io.zaltabex.data.mobiledeployment.repository.DeploymentConfigRepositoryImpl
import io.zaltabex.data.mobiledeployment.repository.DeploymentStorageRepositoryImpl
import io.zaltabex.domain.mobiledeployment.interfaces.IDeploymentConfigRepository
import io.zaltabex.domain.mobiledeployment.interfaces.IDeploymentStorageRepository
import io.zaltabex.domain.mobiledeployment.usecases.DeployAndroidUseCase
import io.zaltabex.domain.mobiledeployment.usecases.DeployIosUseCase
import io.zaltabex.domain.mobiledeployment.usecases.DownloadAabUseCase
import io.zaltabex.domain.mobiledeployment.usecases.LoadDeploymentConfigUseCase
import io.zaltabex.domain.mobiledeployment.usecases.MobileDeploymentUseCases
import io.zaltabex.domain.mobiledeployment.usecases.SaveAndroidConfigUseCase
import io.zaltabex.domain.mobiledeployment.usecases.SaveIosConfigUseCase
import io.zaltabex.domain.mobiledeployment.usecases.UploadDeploymentFileUseCase
import io.zaltabex.platform.cloud.storage.GoogleCloudStorageWrapper
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Koin AppModule for the mobile-deployment bounded context.
 *
 * Provides:
 * - [IDeploymentConfigRepository] → [DeploymentConfigRepositoryImpl]
 * - [IDeploymentStorageRepository] → [DeploymentStorageRepositoryImpl]
 *   (wired with a new [GoogleCloudStorageWrapper])
 * - [MobileDeploymentUseCases] façade
 */
object MobileDeploymentModule : AppModule {
    override val modules: List<Module> =
        listOf(
            module {
                // Koin's single creates the instance on first request and returns that same
                // instance on every later request.
                single<IDeploymentConfigRepository> { DeploymentConfigRepositoryImpl() }
                single<IDeploymentStorageRepository> {
                    // The wrapper is built inline rather than resolved with get(), so this
                    // repository holds its own wrapper, not one managed by Koin.
                    DeploymentStorageRepositoryImpl(GoogleCloudStorageWrapper())
                }
                // The bound type is inferred from the last expression, MobileDeploymentUseCases.
                // The use cases are not registered on their own, so they can be reached only
                // through this facade.
                single {
                    val configRepo = get<IDeploymentConfigRepository>()
                    val storageRepo = get<IDeploymentStorageRepository>()
                    val loadConfig = LoadDeploymentConfigUseCase(configRepo)
                    val saveAndroidConfig = SaveAndroidConfigUseCase(configRepo)
                    val saveIosConfig = SaveIosConfigUseCase(configRepo)
                    // Argument order differs between use cases: upload takes storage then config,
                    // while the deploy use cases take config then storage.
                    val uploadFile = UploadDeploymentFileUseCase(storageRepo, configRepo)
                    val deployAndroid = DeployAndroidUseCase(configRepo, storageRepo)
                    val deployIos = DeployIosUseCase(configRepo, storageRepo)
                    val downloadAab = DownloadAabUseCase(storageRepo)
                    // Arguments are positional, so their order must match the facade constructor's
                    // parameter order exactly.
                    MobileDeploymentUseCases(
                        loadConfig,
                        saveAndroidConfig,
                        saveIosConfig,
                        uploadFile,
                        deployAndroid,
                        deployIos,
                        downloadAab,
                    )
                }
            },
        )
}
