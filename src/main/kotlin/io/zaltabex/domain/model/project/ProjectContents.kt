/*
 * Updates a project object in place from another project, field by field. Plain var fields are
 * reassigned. Lists are emptied and refilled through replaceWith, MutableState fields are set
 * through .value, and the theme colour map is cleared and refilled. Because the holder objects
 * themselves are kept, anything that holds this project or its holders keeps working with the same
 * instances.
 */
package io.zaltabex.domain.model.project

/**
 * Copies everything the user edits in [other] into this project in place, so every editor that
 * holds this object sees it; the id, owner and author stay this project's. Holders are mutable
 * containers, so their contents are replaced, not the holders.
 */
fun Project.copyProjectContents(other: Project) {
    // Copying a project onto itself would change nothing, so the function returns at once.
    if (other === this) return
    name = other.name
    packageName = other.packageName
    lastModified = other.lastModified
    // These three holders are assigned by reference, so afterwards this project and other share
    // the same holder objects.
    platformHolder = other.platformHolder
    googleMapsApiKeys = other.googleMapsApiKeys
    collaboratorHolder = other.collaboratorHolder
    screenHolder.screens.replaceWith(other.screenHolder.screens)
    screenHolder.loginScreenId.value = other.screenHolder.loginScreenId.value
    screenHolder.pendingDestination = other.screenHolder.pendingDestination
    screenHolder.pendingDestinationContext = other.screenHolder.pendingDestinationContext
    environmentHolder.environments.replaceWith(other.environmentHolder.environments)
    environmentHolder.activeEnvironmentId.value = other.environmentHolder.activeEnvironmentId.value
    firebaseAppInfoHolder.firebaseAppInfo = other.firebaseAppInfoHolder.firebaseAppInfo
    appAssetHolder.launcherIconBlobInfo.value = other.appAssetHolder.launcherIconBlobInfo.value
    // Sets each splash field through its own state, so this holder's MutableState objects stay in
    // place.
    with(appAssetHolder.splashScreenInfoHolder) {
        val source = other.appAssetHolder.splashScreenInfoHolder
        androidSplashScreenImageBlobInfo.value = source.androidSplashScreenImageBlobInfo.value
        androidSplashScreenBackgroundColor.value = source.androidSplashScreenBackgroundColor.value
        iOSSplashScreenImageBlobInfo.value = source.iOSSplashScreenImageBlobInfo.value
        iOSSplashScreenBackgroundColor.value = source.iOSSplashScreenBackgroundColor.value
    }
    stringResourceHolder.stringResources.replaceWith(other.stringResourceHolder.stringResources)
    stringResourceHolder.supportedLocales.replaceWith(other.stringResourceHolder.supportedLocales)
    stringResourceHolder.defaultLocale.value = other.stringResourceHolder.defaultLocale.value
    assetHolder.images.replaceWith(other.assetHolder.images)
    assetHolder.icons.replaceWith(other.assetHolder.icons)
    assetHolder.lottieAnimations.replaceWith(other.assetHolder.lottieAnimations)
    dataTypeHolder.dataTypes.replaceWith(other.dataTypeHolder.dataTypes)
    customEnumHolder.enumList.replaceWith(other.customEnumHolder.enumList)
    appStateHolder.appStates.replaceWith(other.appStateHolder.appStates)
    componentHolder.components.replaceWith(other.componentHolder.components)
    deploymentConfigHolder.config = other.deploymentConfigHolder.config
    apiHolder.apiDefinitions.replaceWith(other.apiHolder.apiDefinitions)
    // Clearing first drops any colour key that other lacks; putAll alone would keep stale entries.
    themeHolder.colors.clear()
    themeHolder.colors.putAll(other.themeHolder.colors)
}

/**
 * Takes a snapshot of items before clearing. Without it, if items were this same list, clear()
 * would empty it and addAll would add nothing.
 */
private fun <T> MutableList<T>.replaceWith(items: List<T>) {
    val copy = items.toList()
    clear()
    addAll(copy)
}
