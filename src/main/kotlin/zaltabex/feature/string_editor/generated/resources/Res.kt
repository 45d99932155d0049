/*
 * Res turns module-relative resource paths into bytes or a URI by adding a fixed prefix and
 * calling the Compose resources library; five empty nested objects group resource kinds.
 */
package zaltabex.feature.string_editor.generated.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.readResourceBytes
import org.jetbrains.compose.resources.getResourceUri

/**
 * Needed because readResourceBytes and getResourceUri are internal resource API.
 */
@OptIn(InternalResourceApi::class)
object Res {
  // Paths are resolved relative to this module's packaged compose resources directory.
  suspend fun readBytes(path: String): ByteArray =
    readResourceBytes("composeResources/zaltabex.feature.string_editor.generated.resources/" + path)

  /**
   * For example, "files/a.txt" becomes
   * "composeResources/zaltabex.feature.string_editor.generated.resources/files/a.txt".
   */
  fun getUri(path: String): String =
    getResourceUri("composeResources/zaltabex.feature.string_editor.generated.resources/" + path)

  object drawable

  object string

  object array

  object plurals

  object font
}
