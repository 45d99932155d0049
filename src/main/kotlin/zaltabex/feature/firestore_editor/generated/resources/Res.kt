/*
 * Resolves resource paths under this module's fixed composeResources prefix, either reading the
 * file's bytes or producing its URI. The empty nested objects group resources by kind.
 */
package zaltabex.feature.firestore_editor.generated.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.readResourceBytes
import org.jetbrains.compose.resources.getResourceUri

@OptIn(InternalResourceApi::class)
internal object Res {
  /**
   * The path is appended as given, so "files/a.bin" reads
   * "composeResources/zaltabex.feature.firestore_editor.generated.resources/files/a.bin".
   */
  public suspend fun readBytes(path: String): ByteArray =
      readResourceBytes("composeResources/zaltabex.feature.firestore_editor.generated.resources/" + path)

  /**
   * Uses the same prefix as readBytes, so one relative path names the same file in both.
   */
  public fun getUri(path: String): String =
      getResourceUri("composeResources/zaltabex.feature.firestore_editor.generated.resources/" + path)

  public object drawable

  public object string

  public object array

  public object plurals

  public object font
}
