/*
 * Groups twelve use-case instances into one immutable value, with data-class equality and copy
 * built from them.
 */
package io.zaltabex.domain.toolbar.usecases

/**
 * The first four types are fully qualified from project packages; with no imports, the other eight
 * unqualified types resolve within this package.
 */
data class ToolbarUseCases(
  val loadProject: io.zaltabex.domain.project.LoadProjectUseCase,
  val loadSharedProject: io.zaltabex.domain.project.LoadSharedProjectUseCase,
  val updateProject: io.zaltabex.domain.project.UpdateProjectUseCase,
  val observeEditingProject: io.zaltabex.domain.project.usecases.ObserveEditingProjectUseCase,
  val checkJdkAvailability: CheckJdkAvailabilityUseCase,
  val downloadJdk: DownloadJdkUseCase,
  val observeJavaHome: ObserveJavaHomeUseCase,
  val saveJavaHome: SaveJavaHomeUseCase,
  val getAvailableDevices: GetAvailableDevicesUseCase,
  val syncAssets: SyncAssetsUseCase,
  val runPreview: RunPreviewUseCase,
  val downloadCode: DownloadCodeUseCase,
)
