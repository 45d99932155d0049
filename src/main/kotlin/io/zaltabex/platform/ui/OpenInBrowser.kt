/*
 * Opens a URL in the system's default browser through AWT Desktop.
 */
package io.zaltabex.platform.ui

import java.awt.Desktop
import java.net.URI

fun openInBrowser(url: String) {
    Desktop.getDesktop().browse(URI(url))
}
