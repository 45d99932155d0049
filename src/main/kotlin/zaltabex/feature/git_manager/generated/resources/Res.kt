/*
 * Res is this module's entry point for Compose resources: readBytes and getUri put the module's
 * composeResources folder in front of a relative path. The empty nested objects group accessors by
 * resource kind.
 */
package zaltabex.feature.git_manager.generated.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

@OptIn(InternalResourceApi::class)
public object Res {
  /**
   * Suspends during the read; for example, "files/a.txt" resolves to
   * composeResources/zaltabex.feature.git_manager.generated.resources/files/a.txt.
   */
  public suspend fun readBytes(path: String): ByteArray = readResourceBytes("composeResources/zaltabex.feature.git_manager.generated.resources/$path")

  public fun getUri(path: String): String = getResourceUri("composeResources/zaltabex.feature.git_manager.generated.resources/$path")

  public object drawable

  public object string

  public object array

  public object plurals

  public object font
}
