package io.zaltabex.domain.mobiledeployment.usecases

/** Bundles all mobile-deployment use cases. */
data class MobileDeploymentUseCases(
    val loadConfig: LoadDeploymentConfigUseCase,
    val saveAndroidConfig: SaveAndroidConfigUseCase,
    val saveIosConfig: SaveIosConfigUseCase,
    val uploadDeploymentFile: UploadDeploymentFileUseCase,
    val deployAndroid: DeployAndroidUseCase,
    val deployIos: DeployIosUseCase,
    val downloadAab: DownloadAabUseCase,
)
