/*
 * Res is the entry point for this module's Compose resources. readBytes and getUri both prefix the
 * given path with the module's composeResources directory, so callers pass paths relative to it.
 * The nested objects declare no members.
 */
package zaltabex.feature.mobile_deployment.generated.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

@OptIn(InternalResourceApi::class)
public object Res {
  @OptIn(InternalResourceApi::class)
  public suspend fun readBytes(path: String): ByteArray =
      readResourceBytes("composeResources/zaltabex.feature.mobile_deployment.generated.resources/$path")

  @OptIn(InternalResourceApi::class)
  public fun getUri(path: String): String =
      getResourceUri("composeResources/zaltabex.feature.mobile_deployment.generated.resources/$path")

  public object drawable

  public object string

  public object array

  public object plurals

  public object font
}
