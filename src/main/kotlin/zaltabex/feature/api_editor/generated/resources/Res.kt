/*
 * Locates this module's packaged resources. Both functions prefix a path with the module's
 * resource directory: one suspends to read the file's bytes and the other returns its URI. The
 * nested objects are empty namespaces.
 */
package zaltabex.feature.api_editor.generated.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

@OptIn(InternalResourceApi::class)
object Res {
  @OptIn(InternalResourceApi::class)
  suspend fun readBytes(path: String): ByteArray =
      readResourceBytes("composeResources/zaltabex.feature.api_editor.generated.resources/$path")

  fun getUri(path: String): String =
      getResourceUri("composeResources/zaltabex.feature.api_editor.generated.resources/$path")

  object drawable

  object string

  object array

  object plurals

  object font
}
