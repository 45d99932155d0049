/*
 * Reads resource bytes or builds a resource URI by prefixing a relative path with this module's
 * fixed composeResources directory. It also declares empty nested objects, one per resource kind.
 */
package zaltabex.feature.collaboration.generated.resources

import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

@OptIn(org.jetbrains.compose.resources.InternalResourceApi::class)
internal object Res {
  /**
   * Suspends while reading, and the path is joined without a separator check.
   */
  suspend fun readBytes(path: String): ByteArray =
    readResourceBytes("composeResources/zaltabex.feature.collaboration.generated.resources/" + path)

  fun getUri(path: String): String =
    getResourceUri("composeResources/zaltabex.feature.collaboration.generated.resources/" + path)

  public object drawable

  public object string

  public object array

  public object plurals

  public object font
}
